package almerix.lib.access.basic;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import almerix.lib.access.UserDataAccessor;
import almerix.lib.access.datastructure.AccessRequest;
import almerix.lib.session.AsyncSessionAccessor;

/**
 * Keeps each login under the session id of its request, so one user may hold several sessions.
 */
public class SessionAccessManager extends BasicAccessManager {

    public SessionAccessManager(UserDataAccessor userDataAccessor) {
        super(userDataAccessor);
    }

    @Override
    protected String loginKey(AccessRequest request) {
        return request.getSessionID();
    }

    @Override
    public CompletionStage<AsyncSessionAccessor> getLoginSession(AccessRequest request) {
        return CompletableFuture.completedFuture(liveLogin(request));
    }
}

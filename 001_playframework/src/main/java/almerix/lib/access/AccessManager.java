package almerix.lib.access;

import java.util.concurrent.CompletionStage;

import almerix.lib.access.datastructure.AccessRequest;
import almerix.lib.access.datastructure.LoginData;
import almerix.lib.access.datastructure.LogoutData;
import almerix.lib.session.AsyncSessionAccessor;

/**
 * Logs users in and out and tells whether an access request belongs to a live login.
 */
public interface AccessManager {
    CompletionStage<LoginData> login(AccessRequest request);

    CompletionStage<LogoutData> logout(AccessRequest request);

    CompletionStage<Boolean> isLoggedIn(AccessRequest request);

    CompletionStage<Boolean> renewLogin(AccessRequest request);

    CompletionStage<AsyncSessionAccessor> getLoginSession(AccessRequest request);
}

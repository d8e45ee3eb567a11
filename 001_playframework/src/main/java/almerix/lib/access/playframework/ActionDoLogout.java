/*
 * Play action behind the DoLogout annotation, always using the factory's default access manager.
 * It builds an access request from the configured credential source and calls logout even when
 * building failed, in which case the original request is kept. The LogoutData is attached for
 * AccessChecker. On success the result is a redirect, a success message or the controller's
 * response, and the four session keys written at login are then removed. On failure the session is
 * left untouched and either a fail message or the controller's response is returned.
 */
package almerix.lib.access.playframework;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.inject.Inject;

import almerix.lib.access.AccessManager;
import almerix.lib.access.AccessManagerFactory;
import almerix.lib.access.playframework.annotation.DoLogout;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

public class ActionDoLogout extends Action<DoLogout>{
    private PlayAccessRequestBuilder requestBuilder;
    AccessManagerFactory amFactory;

    @Inject
    public ActionDoLogout(PlayAccessRequestBuilder requestBuilder, AccessManagerFactory factory) {
        amFactory=factory;
        this.requestBuilder=requestBuilder;
    }

    /**
     * Removes exactly the keys ActionDoLogin.writeSession may set, including the optional session
     * id.
     */
    private Result removeSession(Http.Request req, Result res) {
        return res.removingFromSession(req, ContextFieldName.COOKIE_USERNAME, ContextFieldName.COOKIE_ACCESS_TOKEN,
                    ContextFieldName.COOKIE_ACCESS_TIMEOUT, ContextFieldName.COOKIE_SESSION_ID);
    }

    @Override
    public CompletionStage<Result> call(Http.Request req) {
        AccessManager am = amFactory.getAM();
        requestBuilder.setRequest(req);
        requestBuilder.setDataMethod(configuration.credentialSource());
        TokenAccessRequest ar=requestBuilder.build(am);
        // ar can be null here, and it is still passed to logout below, which then decides the
        // outcome.
        Http.Request oldRequest = ar == null ? req : ar.getPlayHttpRequest();
        return am.logout(ar).thenComposeAsync( ld -> {
            Http.Request newRequest = oldRequest.addAttr(AccessRequestAttrs.LOGOUT_DATA, ld);
            if(ld.isSuccessful()) {
                CompletionStage<Result> result;
                if(configuration.autoAnswer()) {
                    //check whether redirect
                    if ((configuration.returnUrl()!=null) && (configuration.returnUrl().length() > 0)) {
                        result = CompletableFuture.completedFuture(redirect(configuration.returnUrl()));
                    }else {
                        result =  CompletableFuture.completedFuture(ok(configuration.successMessage()));
                    }
                }else {
                    result=delegate.call(newRequest);
                }
                return result.thenApply(r -> removeSession(newRequest, r));
            } else {
                if (configuration.autoAnswer()) {
                    // The fail message is sent with status 200, like the success message.
                    return CompletableFuture.completedFuture(ok(configuration.failMessage()));
                } else {
                    return delegate.call(newRequest);
                }
            }

        });

    }

    @Inject
    public void setAmFactory(AccessManagerFactory amFactory) {
        this.amFactory=amFactory;
    }
}

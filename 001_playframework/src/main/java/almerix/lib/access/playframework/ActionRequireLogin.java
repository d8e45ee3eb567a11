/*
 * Play action behind the RequireLogin annotation. It builds an access request with the shared
 * builder, attaches the chosen access manager, and asks it asynchronously whether the user is
 * logged in. A logged-in user may get the login renewed before the controller runs. A missing
 * access request or a negative answer goes to the configured unauthorized-access handler. The
 * pass-through handler class lets the controller run anyway.
 */
package almerix.lib.access.playframework;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.inject.Inject;

import almerix.lib.access.AccessManager;
import almerix.lib.access.AccessManagerFactory;
import almerix.lib.access.playframework.annotation.PassThroughUnauthorizedAccessHandler;
import almerix.lib.access.playframework.annotation.RequireLogin;
import almerix.lib.access.playframework.annotation.UnauthorizedAccessHandler;

import play.Logger;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

public class ActionRequireLogin extends Action<RequireLogin>{
    private static Logger.ALogger logger = Logger.of(ActionRequireLogin.class);
    private PlayAccessRequestBuilder requestBuilder;
    AccessManagerFactory amFactory;

    @Inject
    public ActionRequireLogin(PlayAccessRequestBuilder requestBuilder, AccessManagerFactory factory) {
        amFactory=factory;
        this.requestBuilder=requestBuilder;
    }

    /**
     * An empty amName selects the factory's default manager; any other value is looked up by name.
     */
    private AccessManager getAccessManager(){
        if(configuration.amName().equals("")) {
            return amFactory.getAM();
        } else {
            return amFactory.getAM(configuration.amName());
        }
    }

    @Override
    public CompletionStage<Result> call(Http.Request req) {
        AccessManager am = getAccessManager();
        requestBuilder.setRequest(req);
        requestBuilder.setDataMethod(configuration.credentialSource());
        TokenAccessRequest ar=requestBuilder.build(am);
        // Without an access request there is nothing to check, so the handler gets the request
        // without the manager attribute.
        if (ar == null) {
            return unauthorizedAccessHandler(req, configuration);
        }

        Http.Request oldRequest=ar.getPlayHttpRequest().addAttr(AccessRequestAttrs.ACCESS_MANAGER, am);
        return am.isLoggedIn(ar).thenComposeAsync(loggedIn -> {
            if (loggedIn) {
                // Renewal applies the annotation's renew duration; the return value of renewLogin
                // is not used, and the controller call does not depend on it.
                if (configuration.autoRenew()) {
                    ar.setRequestedTimeout(configuration.renewDurationConfig());
                    am.renewLogin(ar);
                }
                return delegate.call(oldRequest);
            } else {
                return unauthorizedAccessHandler(oldRequest, configuration);
            }
        });

    }

    private CompletionStage<Result> unauthorizedAccessHandler(Http.Request req, RequireLogin config)  {
        try {
            Class<? extends UnauthorizedAccessHandler> c = configuration.unauthAccessHandler();
            // The pass-through marker is compared by class identity and never instantiated.
            if (c == PassThroughUnauthorizedAccessHandler.class) {
                return delegate.call(req);
            } else {
                // Any other handler class is created reflectively on every call and needs a
                // no-argument constructor.
                return c.getDeclaredConstructor().newInstance().handleUnauthorizedAccess(req, config);
            }
        } catch (Exception ex) {
            // Any failure while building or running the handler is logged and answered with a 400
            // response instead of propagating.
            logger.error("Unauthorized access handling failed", ex);
            return CompletableFuture.completedFuture(badRequest("Interval error"));
        }

    }

    @Inject
    public void setAmFactory(AccessManagerFactory amFactory){
        this.amFactory=amFactory;
    }
}

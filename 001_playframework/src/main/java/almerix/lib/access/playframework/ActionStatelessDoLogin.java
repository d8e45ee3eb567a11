/*
 * Play action behind the StatelessDoLogin annotation. It always reads credentials from the form,
 * whatever the annotation says. It logs in asynchronously and attaches the LoginData, but writes
 * nothing to the session and performs no redirect. A request that cannot be built, or a failed
 * login, is passed to the configured failed-login handler. A successful login always reaches the
 * controller.
 */
package almerix.lib.access.playframework;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.inject.Inject;

import almerix.lib.access.AccessManager;
import almerix.lib.access.AccessManagerFactory;
import almerix.lib.access.playframework.annotation.StatelessDoLogin;
import almerix.lib.access.playframework.annotation.StatelessFailedLoginHandler;

import play.Logger;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

public class ActionStatelessDoLogin extends Action<StatelessDoLogin>{
    private static Logger.ALogger logger = Logger.of(ActionStatelessDoLogin.class);
    private PlayAccessRequestBuilder requestBuilder;
    AccessManagerFactory amFactory;

    @Inject
    public ActionStatelessDoLogin(PlayAccessRequestBuilder requestBuilder, AccessManagerFactory factory){
        amFactory=factory;
        this.requestBuilder=requestBuilder;
    }

    @Override
    public CompletionStage<Result> call(Http.Request req){
        AccessManager am = null;
        if(configuration.amName().equals("")) {
            am = amFactory.getAM();
        } else {
            am = amFactory.getAM(configuration.amName());
        }
        requestBuilder.setRequest(req);
        // The credential source is fixed to FORM here, unlike the other actions, which take it
        // from their annotation.
        requestBuilder.setDataMethod(DataMethod.FORM);
        TokenAccessRequest ar = requestBuilder.build(am);
        if(ar==null){
            // LOGIN_DATA is set to null so the controller or handler sees the login as
            // unsuccessful.
            Http.Request oldRequest = req.addAttr(AccessRequestAttrs.LOGIN_DATA, null);
            if(configuration.failedLoginHandler()!=null)
                return failedLoginHandler(oldRequest);
            else
                return delegate.call(oldRequest);
        }
        return am.login(ar).thenComposeAsync(ld -> {
           Http.Request oldRequest = ar.getPlayHttpRequest().addAttr(AccessRequestAttrs.LOGIN_DATA, ld);
           // Only an unsuccessful login is diverted; a successful one reaches the controller with
           // its LoginData.
           if( !ld.isSuccessful() && configuration.failedLoginHandler()!=null)
               return failedLoginHandler(oldRequest);
           else
               return delegate.call(oldRequest);
        });
    }

    /**
     * Reflectively creates the configured handler on each call; construction or handler errors are
     * logged and answered with a 400 "Error occurs" response.
     */
    private CompletionStage<Result> failedLoginHandler(Http.Request req)  {
        try{
            Class<? extends StatelessFailedLoginHandler> c=configuration.failedLoginHandler();
            return c.getDeclaredConstructor().newInstance().handleFailedLogin(req);

        } catch(Exception ex){
            logger.error("Failed login handling failed", ex);
            return CompletableFuture.completedFuture(badRequest("Error occurs"));
        }
    }

    @Inject
    public void setAmFactory(AccessManagerFactory amFactory){
        this.amFactory=amFactory;
    }
}

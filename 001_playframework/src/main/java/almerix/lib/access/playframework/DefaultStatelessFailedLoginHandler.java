/*
 * Default failed-login answer for stateless logins: an already-completed result with HTTP 200 and
 * a fixed JSON-formatted text body. Because Results.ok is given a String, the body is not sent
 * with a JSON content type.
 */
package almerix.lib.access.playframework;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import almerix.lib.access.playframework.annotation.StatelessFailedLoginHandler;

import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class DefaultStatelessFailedLoginHandler implements StatelessFailedLoginHandler{

    @Override
    public CompletionStage<Result> handleFailedLogin(Http.Request ctx){
        return CompletableFuture.completedFuture(Results.ok("{\"message\" : \"Login failed\"}"));
    }
}

/*
 * Implementations turn a failed stateless login into an asynchronous HTTP result.
 */
package almerix.lib.access.playframework.annotation;

import java.util.concurrent.CompletionStage;

import play.mvc.Http;
import play.mvc.Result;

public interface StatelessFailedLoginHandler {
    CompletionStage<Result> handleFailedLogin(Http.Request req);
}

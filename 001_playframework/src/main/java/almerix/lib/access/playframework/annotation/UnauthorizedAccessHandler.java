package almerix.lib.access.playframework.annotation;

import java.util.concurrent.CompletionStage;

import play.mvc.Http;
import play.mvc.Result;

/**
 * This interface is mainly used with the annotation [RequireLogin] in implementation of [failedLogin(AccessResponse response)]
 * It returns a CompletionStage&lt;Result&gt;, that represents the result of failed login for an async request.
 * It requires to takes in as input the Http.Request and also the RequireLogin annotation to know how to act with this failed login
 *
 * The Implementing classes should have default constructor and implement logic to handle this failed login
 *
 */
public interface UnauthorizedAccessHandler {
    /**
     * configuration is the RequireLogin annotation of the action, so loginPage, rememberLastUrl
     * and rememberMethod can shape the response.
     */
    CompletionStage<Result> handleUnauthorizedAccess(Http.Request req, RequireLogin configuration);
}

package almerix.lib.access.playframework.annotation;

import java.util.concurrent.CompletionStage;

import play.mvc.Http;
import play.mvc.Result;

/**
 * This handler always throws, so it may only be named where the handler is never actually invoked.
 */
public class PassThroughUnauthorizedAccessHandler implements UnauthorizedAccessHandler {
    /**
     * For annotation usage without factor issue only
     * @param req
     * @param configuration
     * @return
     */
    @Override
    public CompletionStage<Result> handleUnauthorizedAccess(Http.Request req, RequireLogin configuration){
        throw new UnsupportedOperationException("This method is not supposed to be called.");
    }
}

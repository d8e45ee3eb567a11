/*
 * Pairs each way of using the access annotations with a small action on its own route. The
 * annotations' actions do the work around each call: login methods only report, through
 * AccessChecker, what the login action decided, protected ones greet the user of the login
 * session, and the logout bodies just answer ok.
 */
package example.access;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import almerix.lib.access.playframework.AccessChecker;
import almerix.lib.access.playframework.DataMethod;
import almerix.lib.access.playframework.annotation.DoLogin;
import almerix.lib.access.playframework.annotation.DoLogout;
import almerix.lib.access.playframework.annotation.PassThroughUnauthorizedAccessHandler;
import almerix.lib.access.playframework.annotation.RequireLogin;
import almerix.lib.access.playframework.annotation.StatelessDoLogin;
import almerix.lib.access.playframework.annotation.UnauthorizedAccessHandler;
import almerix.lib.session.AsyncSessionAccessor;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

/**
 * The example's pages, one for each way the access annotations are used.
 */
public class AccessController extends Controller {

    /** Answers a login page's form; the return url remembered by /secret comes back in the form field returnUrl. */
    @DoLogin(lastUrlRememberMethod = DataMethod.FORM)
    public Result login(Http.Request req) {
        return loginAnswer(req);
    }

    /** Also takes back the return url that /secret/cookie remembered in the session. */
    @DoLogin(credentialSource = DataMethod.JSON)
    public Result loginJson(Http.Request req) {
        return loginAnswer(req);
    }

    /**
     * Credentials come from request headers instead of the form.
     */
    @DoLogin(credentialSource = DataMethod.HEADER)
    public Result loginHeader(Http.Request req) {
        return loginAnswer(req);
    }

    /**
     * Logs in without a session; AccessExample builds this action directly, outside the Dagger
     * subcomponent.
     */
    @StatelessDoLogin
    public Result statelessLogin(Http.Request req) {
        return loginAnswer(req);
    }

    /**
     * All four login routes share this answer, so they differ only in their annotations.
     */
    private Result loginAnswer(Http.Request req) {
        AccessChecker checker = new AccessChecker(req);
        return ok(Json.newObject().put("successful", checker.isLoggedInSuccessful())
                .put("message", checker.getLoginMessage()).put("returnUrl", checker.getReturnUrl()));
    }

    public Result loginPage(Http.Request req) {
        // The return url arrives in _rURL; without it the hidden field stays empty.
        String returnUrl = req.queryString("_rURL").orElse("");
        // Only letters, digits, +, / and = are kept, e.g. a"b<c becomes abc, so the value can't
        // leave the attribute; the password goes in the accessToken field.
        return ok("<form method=\"post\" action=\"/login\"><input name=\"username\"><input name=\"accessToken\" type=\"password\">"
                + "<input name=\"returnUrl\" type=\"hidden\" value=\"" + returnUrl.replaceAll("[^A-Za-z0-9+/=]", "")
                + "\"><input name=\"rememberMe\" type=\"checkbox\" value=\"true\"><button>Login</button></form>").as("text/html");
    }

    @RequireLogin(loginPage = "/loginPage")
    public CompletionStage<Result> secret(Http.Request req) {
        AccessChecker checker = new AccessChecker(req);
        checker.getAccessManager();
        // The greeting waits for the asynchronous session lookup.
        return checker.getAsyncLoginSession().thenApply(session -> ok("Welcome " + session.getUsername()));
    }

    @RequireLogin(loginPage = "/loginPage", rememberMethod = DataMethod.COOKIE)
    public CompletionStage<Result> secretCookie(Http.Request req) {
        // The same page, but the return url is remembered in a cookie.
        return secret(req);
    }

    /**
     * No login page is given, so the library's default answer to an unauthorized request applies.
     */
    @RequireLogin
    public CompletionStage<Result> api(Http.Request req) {
        return secret(req);
    }

    /**
     * PleaseLogIn answers 403 instead of a login page.
     */
    @RequireLogin(unauthAccessHandler = PleaseLogIn.class)
    public CompletionStage<Result> custom(Http.Request req) {
        return secret(req);
    }

    @RequireLogin(unauthAccessHandler = PassThroughUnauthorizedAccessHandler.class)
    public CompletionStage<Result> open(Http.Request req) {
        // The pass-through handler lets guests in, and the stage may then be null, which becomes a
        // null session, greeted as guest.
        CompletionStage<AsyncSessionAccessor> session = new AccessChecker(req).getAsyncLoginSession();
        return (session == null ? CompletableFuture.<AsyncSessionAccessor>completedFuture(null) : session)
                .thenApply(s -> ok("Hello " + (s == null ? "guest" : s.getUsername())));
    }

    @DoLogout
    public Result logout(Http.Request req) {
        return ok();
    }

    @DoLogout(returnUrl = "")
    public Result logoutMessage(Http.Request req) {
        return ok();
    }

    /**
     * Named by its class in the annotation; it answers 403 to every request.
     */
    public static class PleaseLogIn implements UnauthorizedAccessHandler {
        @Override
        public CompletionStage<Result> handleUnauthorizedAccess(Http.Request req, RequireLogin configuration) {
            return CompletableFuture.completedFuture(forbidden("Please log in first"));
        }
    }
}

/*
 * Answers a request that RequireLogin rejected. With a login page configured, it redirects there,
 * optionally passing on the requested URI Base64-encoded, either in the session (COOKIE) or as a
 * query parameter (FORM). Without a login page it returns 401 with the configured message.
 */
package almerix.lib.access.playframework.annotation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import almerix.lib.access.playframework.AccessRequestAttrs;

import play.Logger;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

/**
 * Note: the default unauthorization handler
 */
public class DefaultUnauthorizedAccessHandler implements UnauthorizedAccessHandler {
    private static final Logger.ALogger logger = Logger.of(DefaultUnauthorizedAccessHandler.class);

    @Override
    public CompletionStage<Result> handleUnauthorizedAccess(Http.Request req,
                                                          RequireLogin configuration) {
        // redirect to the login page if one is configured
        if (configuration.loginPage() != null && !configuration.loginPage().equals("")) {
            String redirectionUrl = configuration.loginPage();
            if (configuration.rememberLastUrl()) {
                String encodedUrl = null;
                try {
                    // The full request URI, path plus query, is encoded: "/x" becomes "L3g=".
                    encodedUrl = new String(Base64.getEncoder().encode(req.uri().getBytes("UTF8")));
                } catch (UnsupportedEncodingException e) {
                    // encodedUrl stays null, so the code falls through to a plain redirect without
                    // a return URL.
                    logger.error("Cannot encode the return url " + req.uri(), e);
                }
                if (encodedUrl != null) {
                    // Remember methods other than COOKIE and FORM leave the switch and get the
                    // plain redirect below.
                    switch (configuration.rememberMethod()) {
                        case COOKIE:
                            // The encoded URL is stored in the session of the redirect result,
                            // under the key RETURN_URL.toString().
                            return CompletableFuture.completedFuture(Results.redirect(redirectionUrl).addingToSession(req, AccessRequestAttrs.RETURN_URL.toString(), encodedUrl));
                        case FORM:
                            // An existing query string is extended with "&", so the login page's
                            // own parameters are kept; the encoded URL is URL-encoded as a query
                            // value, so that its "+" reaches the login page as it is.
                            if (redirectionUrl.contains("?")) {
                                redirectionUrl += "&";
                            } else {
                                redirectionUrl += "?";
                            }
                            redirectionUrl += AccessRequestAttrs.RETURN_URL.toString() + "=" + URLEncoder.encode(encodedUrl, StandardCharsets.UTF_8);
                            return CompletableFuture.completedFuture(Results.redirect(redirectionUrl));
                    }
                }
            }
            return CompletableFuture.completedFuture(Results.redirect(redirectionUrl));
        }
        return CompletableFuture.completedFuture(Results.unauthorized(configuration.unauthorizationMessage()));
    }
}

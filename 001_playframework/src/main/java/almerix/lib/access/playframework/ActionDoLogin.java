/*
 * Play action behind the DoLogin annotation. It picks the default or the named access manager,
 * attaches it to the request, and has the shared request builder read credentials from the
 * configured source. It then runs an asynchronous login and attaches the resulting LoginData. On
 * success it either redirects to a checked return URL or runs the controller. Afterwards it can
 * store username, token, timeout and session id in the Play session, and it drops a
 * cookie-remembered return URL once used. If the access request cannot be built or the login
 * fails, the controller runs with the login data attribute set for AccessChecker.
 */
package almerix.lib.access.playframework;

import java.net.URI;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.inject.Inject;

import almerix.lib.access.AccessManager;
import almerix.lib.access.AccessManagerFactory;
import almerix.lib.access.datastructure.LoginData;
import almerix.lib.access.playframework.annotation.DoLogin;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

public class ActionDoLogin extends Action<DoLogin>{
    private PlayAccessRequestBuilder requestBuilder;
    /**
     * Set by the constructor and again by setter injection, so either path leaves a usable
     * factory.
     */
    AccessManagerFactory amFactory;

    @Inject
    public ActionDoLogin(PlayAccessRequestBuilder requestBuilder, AccessManagerFactory factory) {
        amFactory=factory;
        this.requestBuilder=requestBuilder;
    }

    Result writeSession(Http.Request req, Result r, TokenAccessRequest ar, LoginData ld) {
        r = r.addingToSession(req, ContextFieldName.COOKIE_USERNAME, ld.getUserData().getUsername())
                .addingToSession(req, ContextFieldName.COOKIE_ACCESS_TOKEN, ld.getAccessToken())
                .addingToSession(req, ContextFieldName.COOKIE_ACCESS_TIMEOUT, String.valueOf(ld.getTimeout()));
        // The session id is optional, so it is written only when the access request carries one;
        // the other three values are always written.
        if (ar.getSessionID() != null) {
            r = r.addingToSession(req, ContextFieldName.COOKIE_SESSION_ID, ar.getSessionID());
        }
        return r;
    }

    /**
     * Return correct value for the return url.
     */
    String getReturnUrl(DoLogin configuration, Http.Request req, TokenAccessRequest ar) {
        //if the Return URL is explicitly declared:
        if (configuration.returnUrl() != null && !configuration.returnUrl().equals("")) {
            return configuration.returnUrl();
        }
        // Precedence: a non-empty annotation returnUrl wins outright; otherwise the remember
        // method decides, and HEADER or JSON fall through to null.
        switch (configuration.lastUrlRememberMethod()) {
            case COOKIE:
                // The remembered URL is Base64 encoded under the RETURN_URL key's string form; any
                // decode or charset error yields null rather than failing the login.
                Optional<String> s = req.session().getOptional(AccessRequestAttrs.RETURN_URL.toString());
                if (s.isPresent()) {
                    try {
                        return localUrlOrNull(new String(Base64.getDecoder().decode(s.get()), "UTF8"), req);
                    } catch (Exception ex) {
                        return null;
                    }
                }
                break;

            case FORM:
                if (ar.getReturnUrl() != null) {
                    try {
                        return localUrlOrNull(new String(Base64.getDecoder().decode(ar.getReturnUrl()), "UTF8"), req);
                    } catch (Exception ex) {
                        return null;
                    }
                }
                break;
        }
        return null;

    }

    /**
     * Return the url when it points to this application (a relative url or an absolute url on the request host), otherwise null.
     */
    private static String localUrlOrNull(String url, Http.Request req) {
        try {
            URI uri = new URI(url);
            // A relative URL has neither scheme nor authority; the startsWith guard still rejects
            // inputs like "///x", whose empty authority parses as null.
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return url.startsWith("//") ? null : url;
            }
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                    && uri.getRawAuthority() != null && req.host() != null
                    && uri.getRawAuthority().equalsIgnoreCase(req.host())) {
                return url;
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public CompletionStage<Result> call(Http.Request req) {
        System.out.println("Doing login");
        AccessManager am = null;
        if(configuration.amName().equals("")) {
            am = amFactory.getAM();
        } else {
            am = amFactory.getAM(configuration.amName());
        }
        // Attached before building so that AccessChecker.getAccessManager and getAsyncLoginSession
        // can find the manager later in the request.
        req = req.addAttr(AccessRequestAttrs.ACCESS_MANAGER, am);

        //Paramaterize the request builder with the necessary data origination for the access request
        requestBuilder.setRequest(req);
        // The builder is a field reused across calls, so setRequest and setDataMethod must come
        // immediately before build for this request.
        requestBuilder.setDataMethod(configuration.credentialSource());
        TokenAccessRequest ar = requestBuilder.build(am);

        // With no access request there is nothing to log in; the controller sees a null
        // LOGIN_DATA, so AccessChecker.isLoggedInSuccessful returns false.
        if(ar==null){
            req = req.addAttr(AccessRequestAttrs.LOGIN_DATA, null);
            System.out.println("Cannot build access request");
            return delegate.call(req);
        }else{
            // Continue with the request held by the access request so attributes added during
            // building are kept.
            req = ar.getPlayHttpRequest();
        }

        //Handle timeout
        ar.setRequestedTimeout(-1);
        if(configuration.allowRememberMe() && ar.isRememberMe()) {
            ar.setRequestedTimeout(configuration.rememberMeDuration());
        }


        // An effectively final copy, so the lambda below can capture it.
        Http.Request oldReq = req;
        return am.login(ar).thenComposeAsync( ld -> {
            Http.Request newRequest = oldReq.addAttr(AccessRequestAttrs.LOGIN_DATA, ld);
            if(ld.isSuccessful()) {
                //decide whether to keep running or perform a redirect based on the configuration
                String returnUrl = getReturnUrl(configuration, newRequest, ar);
                CompletionStage<Result> result;
                // Redirect only when a return URL exists and autoReturn is on; otherwise the
                // controller gets the URL, possibly null, through RETURN_URL.
                if (returnUrl != null && configuration.autoReturn()) {
                    //perform redirect
                    result = CompletableFuture.completedFuture(redirect(returnUrl));
                } else {
                    result = delegate.call(newRequest.addAttr(AccessRequestAttrs.RETURN_URL, returnUrl));
                }
                // Session changes are applied to whichever result was produced, redirect or
                // controller response alike.
                return result.thenApply(r -> {
                    if (configuration.storeCookie()) {
                        r = writeSession(newRequest, r, ar, ld);
                    }
                    // A cookie-remembered return URL is single use, so it is cleared once a login
                    // has consumed it.
                    if (returnUrl != null && configuration.lastUrlRememberMethod() == DataMethod.COOKIE) {
                        return r.removingFromSession(newRequest, AccessRequestAttrs.RETURN_URL.toString());
                    }
                    return r;
                });

            }else{
                return delegate.call(newRequest);
            }

        });
    }

    @Inject
    public void setAmFactory(AccessManagerFactory amFactory) {
        this.amFactory=amFactory;
    }
}

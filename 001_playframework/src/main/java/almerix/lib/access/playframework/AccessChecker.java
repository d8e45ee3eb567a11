/*
 * Reads the typed attributes that the login, logout and require-login actions attach to a Play
 * request, so a controller or view can inspect the outcome. Each getter reads through the shared
 * getAttr helper, so an absent attribute becomes null. Most getters then turn null into a neutral
 * answer: false for the success checks, a fixed explanatory text for the message getters, or null.
 * getAccessManager is the exception and throws, because ActionDoLogin and ActionRequireLogin are
 * the shown actions that attach ACCESS_MANAGER. getAsyncLoginSession passes getAccessRequest's
 * result to the manager, and that result is null unless the stored request is a
 * TokenAccessRequest.
 */
package almerix.lib.access.playframework;

import java.util.concurrent.CompletionStage;

import almerix.lib.access.AccessManager;
import almerix.lib.access.datastructure.LoginData;
import almerix.lib.access.datastructure.LogoutData;
import almerix.lib.session.AsyncSessionAccessor;

import play.libs.typedmap.TypedKey;
import play.mvc.Http;

public class AccessChecker {
    protected Http.Request request;
    public AccessChecker(Http.Request req){
        this.request = req;
    }

    public boolean isLoggedInSuccessful() {
        LoginData ld = getAttr(AccessRequestAttrs.LOGIN_DATA);
        if (ld == null) {
            return false;
        }
        return ld.isSuccessful();
    }

    public String getLoginMessage() {
        LoginData ld = getAttr(AccessRequestAttrs.LOGIN_DATA);
        if (ld == null) {
            return "Unable to find login data to extract login message.";
        }
        return ld.getLoginMessage();
    }

    /**
     * ACCESS_REQUEST is typed as the general AccessRequest, so the instanceof check narrows it and
     * yields null for any other implementation.
     */
    public TokenAccessRequest getAccessRequest(){
        Object o= getAttr(AccessRequestAttrs.ACCESS_REQUEST);
        if(o instanceof TokenAccessRequest)
            return (TokenAccessRequest)o;
        else
            return null;
    }

    public boolean isLoggedOutSuccessful() {
        LogoutData ld = getAttr(AccessRequestAttrs.LOGOUT_DATA);
        if (ld == null) {
            return false;
        }
        return ld.isSuccessful();
    }

    public String getLogoutMessage() {
        LogoutData ld = getAttr(AccessRequestAttrs.LOGOUT_DATA);
        if (ld == null) {
            return "Unable to find logout data to build logout message.";
        }
        return ld.getLogoutMessage();
    }

    public CompletionStage<AsyncSessionAccessor> getAsyncLoginSession() {
        AccessManager am = getAttr(AccessRequestAttrs.ACCESS_MANAGER);
        if (am != null) {
            return am.getLoginSession(getAccessRequest());
        } else
            return null;
    }

    public AccessManager getAccessManager() {
        AccessManager am= getAttr(AccessRequestAttrs.ACCESS_MANAGER);
        if (am != null) {
            return am;
        }
        throw new RuntimeException("AccessManager isn't defined. Make sure you have annotated your controller with DoLogin or RequireLogin");
    }

    public String getReturnUrl(){
        return getAttr(AccessRequestAttrs.RETURN_URL);
    }

    /**
     * getOptional plus orElse(null) converts a missing key into null, which every public getter
     * then tests for.
     */
    private <T> T getAttr(TypedKey<T> key) {
        return request.attrs().getOptional(key).orElse(null);
    }

}

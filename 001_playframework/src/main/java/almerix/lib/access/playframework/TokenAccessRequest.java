package almerix.lib.access.playframework;

import almerix.lib.access.datastructure.AccessRequest;

import play.data.validation.Constraints;
import play.mvc.Http;

/**
 * The access request as a Play form binds it: username and access token are required, the return
 * url and remember-me flag are optional, and the Play request it was built from goes along.
 */
public class TokenAccessRequest extends AccessRequest {
    private String returnUrl;
    private boolean rememberMe;
    private Http.Request playHttpRequest;

    @Constraints.Required
    @Override
    public String getUsername() {
        return super.getUsername();
    }

    @Constraints.Required
    @Override
    public String getAccessToken() {
        return super.getAccessToken();
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public Http.Request getPlayHttpRequest() {
        return playHttpRequest;
    }

    public void setPlayHttpRequest(Http.Request playHttpRequest) {
        this.playHttpRequest = playHttpRequest;
    }
}

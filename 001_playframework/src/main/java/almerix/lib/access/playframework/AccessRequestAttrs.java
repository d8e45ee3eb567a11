package almerix.lib.access.playframework;

import almerix.lib.access.AccessManager;
import almerix.lib.access.datastructure.AccessRequest;
import almerix.lib.access.datastructure.LoginData;
import almerix.lib.access.datastructure.LogoutData;

import play.data.Form;
import play.libs.typedmap.TypedKey;

/**
 * Usually, the following class is here only to define attributes that a developer may need to use in the controller or a View.
 */
public class AccessRequestAttrs {
    /**
     * Form that is used to build the access request. To be used when there is a need to output form data to the browser.
     */
    public static final TypedKey<Form<? extends TokenAccessRequest>> ACCESS_FORM=TypedKey.create("access_form");

    /**
     * The access request that is used to process the request.
     */
    public static final TypedKey<AccessRequest> ACCESS_REQUEST=TypedKey.create("access_request");

    /**
     * Contain the access manager.
     */
    public static final TypedKey<AccessManager> ACCESS_MANAGER=TypedKey.create("_am");

    /**
     * Contain the LoginData resulting from a login request. This is the critical piece of information returned to the controller.
     *
     * This will be null when the access request cannot be built.
     */
    public static final TypedKey<LoginData> LOGIN_DATA=TypedKey.create("_lidata");

    /**
     * Contain the logout data resulting from a logout request. This is the critical piece of information returned to the controller.
     *
     * This will be null whether logout is not completed yet
     */
    public static final TypedKey<LogoutData> LOGOUT_DATA=TypedKey.create("_lodata");

    /**
     * The url that should be directed to whenever logging in is successful.
     */
    public static final TypedKey<String> RETURN_URL=TypedKey.create("_rURL");
}

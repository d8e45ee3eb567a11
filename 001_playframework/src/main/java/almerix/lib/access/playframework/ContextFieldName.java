package almerix.lib.access.playframework;

/**
 * Session keys written on login and removed on logout. Renaming one leaves the old key in existing
 * sessions, where logout no longer removes it.
 */
public class ContextFieldName {
    /**
     * When in cookie mode, this cookie is used to store the username
     */
    public static final String COOKIE_USERNAME="_u";

    /**
     * When in cookie mode, this cookie is user to store the access token.
     */
    public static final String COOKIE_ACCESS_TOKEN="_at";

    /**
     * When in cookie mode, this cookie is used to store the timeout value
     */
    public static final String COOKIE_ACCESS_TIMEOUT="_to";

    /**
     * When in cookie mode, this cookie is used to store the session ID
     */
    public static final String COOKIE_SESSION_ID="_sid";
}

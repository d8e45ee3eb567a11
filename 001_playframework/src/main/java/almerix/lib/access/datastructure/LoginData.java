/*
 * Holds the fixed result of a login attempt in final fields.
 */
package almerix.lib.access.datastructure;

/**
 * The outcome of a login: on success the user, the issued access token and its timeout in seconds.
 */
public class LoginData {
    private final boolean successful;
    private final String loginMessage;
    /**
     * When BasicAccessManager fails a login, it sets user, token and timeout to null, null and 0.
     */
    private final UserData userData;
    private final String accessToken;
    /**
     * Seconds the login lasts, with a requested -1 already replaced by the manager's default.
     */
    private final long timeout;

    public LoginData(boolean successful, String loginMessage, UserData userData, String accessToken, long timeout) {
        this.successful = successful;
        this.loginMessage = loginMessage;
        this.userData = userData;
        this.accessToken = accessToken;
        this.timeout = timeout;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public UserData getUserData() {
        return userData;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getTimeout() {
        return timeout;
    }
}

package almerix.lib.access.datastructure;

/**
 * Who asks for access: username, access token (the password at login), session id, and the
 * requested timeout in seconds (-1 for the manager's default).
 */
public class AccessRequest {
    private String username;
    private String accessToken;
    private String sessionID;
    private long requestedTimeout = -1;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public long getRequestedTimeout() {
        return requestedTimeout;
    }

    public void setRequestedTimeout(long requestedTimeout) {
        this.requestedTimeout = requestedTimeout;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[username=" + username + ", sessionID=" + sessionID + "]";
    }
}

package almerix.lib.session;

/**
 * One login as an access manager keeps it: the user, the access token issued to it and when it expires.
 */
public class AsyncSessionAccessor {
    private final String username;
    private final String accessToken;
    private volatile long expiresAt;

    public AsyncSessionAccessor(String username, String accessToken, long timeoutSeconds) {
        this.username = username;
        this.accessToken = accessToken;
        renew(timeoutSeconds);
    }

    public String getUsername() {
        return username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    /**
     * Moves the expiry to the given number of seconds from now.
     */
    public void renew(long timeoutSeconds) {
        expiresAt = System.currentTimeMillis() + timeoutSeconds * 1000;
    }
}

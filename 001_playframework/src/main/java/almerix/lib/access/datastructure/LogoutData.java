/*
 * Holds the fixed result of a logout: whether it succeeded and a message to show.
 */
package almerix.lib.access.datastructure;

/**
 * The outcome of a logout.
 */
public class LogoutData {
    private final boolean successful;
    private final String logoutMessage;

    public LogoutData(boolean successful, String logoutMessage) {
        this.successful = successful;
        this.logoutMessage = logoutMessage;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getLogoutMessage() {
        return logoutMessage;
    }
}

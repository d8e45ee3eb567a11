/*
 * Logs a user in by comparing the request's access token with the password of the user found by
 * name. Each successful login is kept in a concurrent map under loginKey, which is the username
 * here and can be overridden by subclasses. A login gets a random UUID token and an expiry.
 * liveLogin is the shared check behind isLoggedIn, renewLogin and subclasses. Login is the only
 * stage that waits, on the user lookup; the others come back already complete.
 */
package almerix.lib.access.basic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

import almerix.lib.access.AccessManager;
import almerix.lib.access.UserDataAccessor;
import almerix.lib.access.datastructure.AccessRequest;
import almerix.lib.access.datastructure.LoginData;
import almerix.lib.access.datastructure.LogoutData;
import almerix.lib.session.AsyncSessionAccessor;

/**
 * Checks the password of a user found through the UserDataAccessor against the request's access
 * token, and issues a random token for each login, kept per username.
 */
public class BasicAccessManager implements AccessManager {
    /** Timeout in seconds of a login that asks for none (-1). */
    public static final long DEFAULT_TIMEOUT = 1800;

    protected final UserDataAccessor userDataAccessor;
    /**
     * One login per key: a second login under the same key replaces the first, so the earlier
     * token stops matching.
     */
    private final Map<String, AsyncSessionAccessor> logins = new ConcurrentHashMap<>();

    public BasicAccessManager(UserDataAccessor userDataAccessor) {
        this.userDataAccessor = userDataAccessor;
    }

    /**
     * The key a login is kept under.
     */
    protected String loginKey(AccessRequest request) {
        return request.getUsername();
    }

    private long timeoutOf(AccessRequest request) {
        // -1 means the default, so a request for -1 yields 1800 seconds and one for 600 yields
        // 600; no other value is adjusted.
        return request.getRequestedTimeout() == -1 ? DEFAULT_TIMEOUT : request.getRequestedTimeout();
    }

    /**
     * The login of the request when its token is known, equal and unexpired; otherwise null.
     */
    protected AsyncSessionAccessor liveLogin(AccessRequest request) {
        if (request == null || loginKey(request) == null) {
            return null;
        }
        AsyncSessionAccessor login = logins.get(loginKey(request));
        // The stored username is compared with the request's, so a request without a username
        // never matches; the token must be equal and the entry unexpired too.
        if (login == null || !login.getUsername().equals(request.getUsername())
                || !login.getAccessToken().equals(request.getAccessToken()) || login.isExpired()) {
            return null;
        }
        return login;
    }

    @Override
    public CompletionStage<LoginData> login(AccessRequest request) {
        if (request == null || request.getUsername() == null || loginKey(request) == null) {
            // No lookup happens without a username and a key; the failure carries no user, no
            // token and timeout 0.
            return CompletableFuture.completedFuture(new LoginData(false, "Login failed: missing credentials", null, null, 0));
        }
        return userDataAccessor.findUserByName(request.getUsername()).thenApply(user -> {
            if (user == null || user.getPassword() == null || !user.getPassword().equals(request.getAccessToken())) {
                return new LoginData(false, "Login failed: wrong username or password", null, null, 0);
            }
            long timeout = timeoutOf(request);
            AsyncSessionAccessor login = new AsyncSessionAccessor(user.getUsername(), UUID.randomUUID().toString(), timeout);
            // Stored under the request's key, not under the username the lookup returned.
            logins.put(loginKey(request), login);
            return new LoginData(true, "Login successful", user, login.getAccessToken(), timeout);
        });
    }

    @Override
    public CompletionStage<LogoutData> logout(AccessRequest request) {
        AsyncSessionAccessor login = request == null || loginKey(request) == null ? null : logins.get(loginKey(request));
        // Only the token is compared, not the expiry, so an expired login can still be logged out
        // and removed.
        if (login == null || !login.getAccessToken().equals(request.getAccessToken())) {
            return CompletableFuture.completedFuture(new LogoutData(false, "Logout failed: not logged in"));
        }
        logins.remove(loginKey(request));
        return CompletableFuture.completedFuture(new LogoutData(true, "Logout successful"));
    }

    @Override
    public CompletionStage<Boolean> isLoggedIn(AccessRequest request) {
        return CompletableFuture.completedFuture(liveLogin(request) != null);
    }

    @Override
    public CompletionStage<Boolean> renewLogin(AccessRequest request) {
        AsyncSessionAccessor login = liveLogin(request);
        if (login != null) {
            // The expiry restarts from now with this request's timeout, not the one the login was
            // made with.
            login.renew(timeoutOf(request));
        }
        return CompletableFuture.completedFuture(login != null);
    }

    @Override
    public CompletionStage<AsyncSessionAccessor> getLoginSession(AccessRequest request) {
        // This class keeps no session to hand out, so the stage always completes with null.
        return CompletableFuture.completedFuture(null);
    }
}

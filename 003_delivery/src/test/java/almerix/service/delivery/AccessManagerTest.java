/*
 * Checks the login, renewal, logout and session rules of BasicAccessManager and
 * SessionAccessManager against one stored user, ann with password pw, which addUser persists
 * before any test runs. Each test builds a fresh manager over the shared AuthUserRepo. The helpers
 * build requests for ann and block with join on each manager stage, so every assertion sees a
 * completed result.
 */
package almerix.service.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

import almerix.database.DatabaseManager;
import almerix.database.FeedUser;
import almerix.lib.access.AccessManager;
import almerix.lib.access.basic.BasicAccessManager;
import almerix.lib.access.basic.SessionAccessManager;
import almerix.lib.access.datastructure.AccessRequest;
import almerix.lib.access.datastructure.LoginData;

/**
 * The access managers' rules, on users that AuthUserRepo finds in the database.
 */
public class AccessManagerTest {
    private static AuthUserRepo repo = new AuthUserRepo();

    /**
     * Commits ann/pw in its own transaction so the repo can find her, then closes this
     * EntityManager; the repo is given the DatabaseManager, not it.
     */
    @BeforeClass
    public static void addUser() {
        DatabaseManager db = new DatabaseManager();
        EntityManager em = db.getEM();
        FeedUser user = new FeedUser();
        user.setUsername("ann");
        user.setPassword("pw");
        em.getTransaction().begin();
        em.persist(user);
        em.getTransaction().commit();
        em.close();
        repo.setManager(db);
    }

    /**
     * The accessToken field carries the password on login and the issued token afterwards.
     */
    private static AccessRequest request(String username, String token, String session, long timeout) {
        AccessRequest ar = new AccessRequest();
        ar.setUsername(username);
        ar.setAccessToken(token);
        ar.setSessionID(session);
        ar.setRequestedTimeout(timeout);
        return ar;
    }

    private static LoginData login(AccessManager am, String password, String session, long timeout) {
        return am.login(request("ann", password, session, timeout)).toCompletableFuture().join();
    }

    /**
     * Sends the token an earlier login returned, not the password, under the given session.
     */
    private static boolean loggedIn(AccessManager am, LoginData ld, String session) {
        return am.isLoggedIn(request("ann", ld.getAccessToken(), session, -1)).toCompletableFuture().join();
    }

    @Test
    public void loginChecksTheStoredPassword() {
        AccessManager am = new BasicAccessManager(repo);
        LoginData ok = login(am, "pw", null, -1);
        assertTrue(ok.isSuccessful());
        assertEquals("ann", ok.getUserData().getUsername());
        // A requested timeout of -1 gets the manager's default.
        assertEquals(BasicAccessManager.DEFAULT_TIMEOUT, ok.getTimeout());
        assertTrue(loggedIn(am, ok, null));
        assertFalse(login(am, "bad", null, -1).isSuccessful());
        // An unknown user fails like a wrong password.
        assertFalse(am.login(request("bob", "pw", null, -1)).toCompletableFuture().join().isSuccessful());
        assertFalse(am.isLoggedIn(request("ann", "forged", null, -1)).toCompletableFuture().join());
    }

    @Test
    public void loginExpiresUnlessRenewed() throws InterruptedException {
        AccessManager am = new SessionAccessManager(repo);
        // Both logins last 1 second; only s2 is renewed, to 60, before the sleep.
        LoginData expiring = login(am, "pw", "s1", 1);
        LoginData renewed = login(am, "pw", "s2", 1);
        assertEquals(1, expiring.getTimeout());
        assertTrue(am.renewLogin(request("ann", renewed.getAccessToken(), "s2", 60)).toCompletableFuture().join());
        // 1100 ms outlasts the 1-second login of s1 but not the 60 seconds given to s2.
        Thread.sleep(1100);
        assertFalse(loggedIn(am, expiring, "s1"));
        assertTrue(loggedIn(am, renewed, "s2"));
        // An expired login can't be renewed either.
        assertFalse(am.renewLogin(request("ann", expiring.getAccessToken(), "s1", 60)).toCompletableFuture().join());
    }

    @Test
    public void logoutForgetsTheTokenOnce() {
        AccessManager am = new BasicAccessManager(repo);
        LoginData ld = login(am, "pw", null, -1);
        // A wrong token fails and leaves the login in place, so the next logout succeeds.
        assertFalse(am.logout(request("ann", "forged", null, -1)).toCompletableFuture().join().isSuccessful());
        assertTrue(am.logout(request("ann", ld.getAccessToken(), null, -1)).toCompletableFuture().join().isSuccessful());
        assertFalse(loggedIn(am, ld, null));
        // A token logs out only once, and a null request completes as unsuccessful instead of
        // throwing.
        assertFalse(am.logout(request("ann", ld.getAccessToken(), null, -1)).toCompletableFuture().join().isSuccessful());
        assertFalse(am.logout(null).toCompletableFuture().join().isSuccessful());
    }

    @Test
    public void sessionManagerKeepsEachSessionWhileBasicKeepsOneLoginAUser() {
        AccessManager sessions = new SessionAccessManager(repo);
        LoginData first = login(sessions, "pw", "a", -1);
        LoginData second = login(sessions, "pw", "b", -1);
        assertTrue(loggedIn(sessions, first, "a"));
        // The token is bound to the session it was issued in.
        assertFalse(loggedIn(sessions, first, "b"));
        sessions.logout(request("ann", second.getAccessToken(), "b", -1));
        // Logging out session b leaves session a logged in.
        assertTrue(loggedIn(sessions, first, "a"));
        assertEquals("ann", sessions.getLoginSession(request("ann", first.getAccessToken(), "a", -1)).toCompletableFuture().join().getUsername());

        AccessManager basic = new BasicAccessManager(repo);
        LoginData old = login(basic, "pw", null, -1);
        LoginData replacing = login(basic, "pw", null, -1);
        // A second login of the same user replaces the first one's token under BasicAccessManager.
        assertFalse(loggedIn(basic, old, null));
        assertTrue(loggedIn(basic, replacing, null));
        // BasicAccessManager gives no login session, even for a valid token.
        assertNull(basic.getLoginSession(request("ann", replacing.getAccessToken(), null, -1)).toCompletableFuture().join());
    }
}

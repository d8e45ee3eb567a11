/*
 * Adapts the persistence layer to the UserDataAccessor contract. Only lookup by name queries the
 * database: it wraps the FeedUser it finds in an AuthUser. Every other lookup completes at once
 * with null. All results are already-completed futures, so the query runs synchronously on the
 * caller's thread. The DatabaseManager must be injected before any lookup.
 */
package almerix.service.delivery;

import com.google.inject.Inject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.persistence.EntityManager;

import almerix.database.DatabaseManager;
import almerix.database.FeedUser;
import almerix.lib.access.UserDataAccessor;
import almerix.lib.access.datastructure.ResourceData;
import almerix.lib.access.datastructure.RoleData;
import almerix.lib.access.datastructure.UserData;

public class AuthUserRepo implements UserDataAccessor {

    /**
     * Stays null until the injector calls setManager; findUserByName dereferences it without a
     * check.
     */
    DatabaseManager manager = null;

    private static final long serialVersionUID = -4733547537658255657L;

    @Inject
    public void setManager(DatabaseManager manager) {
        this.manager = manager;
    }


    @Override
    public CompletionStage<UserData> findUserByName(String username) {
        // Each call opens its own EntityManager, and the finally block closes it whether the query
        // returns or throws.
        EntityManager em = this.manager.getEM();
        try {
            FeedUser fu = FeedUser.findByUserName(em, username);
            if (fu == null) {
                // An unknown username gives a future holding null, not a failed future.
                return CompletableFuture.completedFuture(null);
            } else {
                return CompletableFuture.completedFuture(new AuthUser(fu));
            }
        } finally {
            em.close();
        }
    }


    @Override
    public CompletionStage<ResourceData> findResourceByUserId(int userId) {
        // Completes with null for every userId, the same result callers get for a missing user.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletionStage<ResourceData> findResourceByUsername(String username) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletionStage<RoleData> findRoleByUserId(int userId) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletionStage<RoleData> findRoleByUsername(String username) {
        return CompletableFuture.completedFuture(null);
    }


    @Override
    public CompletionStage<UserData> findUserByEmail(String email) {
        return CompletableFuture.completedFuture(null);
    }


    @Override
    public CompletionStage<UserData> findUserById(int userId) {
        return CompletableFuture.completedFuture(null);
    }

}

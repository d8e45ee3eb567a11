/*
 * Copies a FeedUser's username and password, once at construction, into the UserData the access
 * library reads; later changes to that FeedUser don't reach it.
 */
package almerix.service.delivery;

import almerix.database.FeedUser;
import almerix.lib.access.datastructure.UserData;

/**
 * A feed user as the access manager sees it.
 */
public class AuthUser implements UserData {
    private final String username;
    private final String password;

    public AuthUser(FeedUser fu) {
        this.username = fu.getUsername();
        this.password = fu.getPassword();
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }
}

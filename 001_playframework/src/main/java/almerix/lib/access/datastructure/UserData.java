package almerix.lib.access.datastructure;

/**
 * A user as an access manager sees it.
 */
public interface UserData {
    String getUsername();

    String getPassword();
}

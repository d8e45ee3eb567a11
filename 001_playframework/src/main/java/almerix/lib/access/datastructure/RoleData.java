package almerix.lib.access.datastructure;

/**
 * The role a user holds.
 */
public interface RoleData {
}

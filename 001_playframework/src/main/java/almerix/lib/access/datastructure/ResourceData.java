package almerix.lib.access.datastructure;

/**
 * The resources a user may reach.
 */
public interface ResourceData {
}

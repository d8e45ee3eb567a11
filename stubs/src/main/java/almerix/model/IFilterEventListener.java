package almerix.model;

/**
 * Stand-in for the maker's model library: told of filter changes.
 */
public interface IFilterEventListener {
}

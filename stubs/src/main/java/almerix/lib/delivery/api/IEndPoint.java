package almerix.lib.delivery.api;

/**
 * Stand-in for the maker's delivery library: an end point, known by its identifier.
 */
public interface IEndPoint {
	String getIdentifier();
}

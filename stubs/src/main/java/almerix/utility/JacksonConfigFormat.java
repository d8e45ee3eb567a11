package almerix.utility;

/**
 * Stand-in for the maker's utility library: the formats a config file may have.
 */
public enum JacksonConfigFormat {
	JSON
}

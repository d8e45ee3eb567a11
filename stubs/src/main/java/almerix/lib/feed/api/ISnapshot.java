package almerix.lib.feed.api;

import java.util.Collection;

/**
 * Stand-in for the maker's feed data model: a set of matches.
 */
public interface ISnapshot<T extends IBetMatch> {
	boolean hasMatch(String id);

	T match(String id);

	Collection<T> matches();

	Collection<T> matches(SportType sport);

	<M extends IBetMatch> Collection<M> matchesOfSport(SportType sport);

	Collection<SportType> sports();
}

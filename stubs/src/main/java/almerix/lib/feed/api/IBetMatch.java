package almerix.lib.feed.api;

import java.util.Collection;

/**
 * Stand-in for the maker's feed data model: a match with its events.
 */
public interface IBetMatch {
	String id();

	Collection<? extends IBetEvent> events();

	IBetEvent event(String id);
}

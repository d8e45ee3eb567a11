package almerix.lib.feed.api;

import java.util.Collection;

/**
 * Stand-in for the maker's feed data model: an event of a match, with its odds.
 */
public interface IBetEvent {
	String id();

	IEventState eventState();

	Collection<? extends IBetRecord> records();
}

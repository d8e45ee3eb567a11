package almerix.lib.feed.api;

import java.util.List;

/**
 * Stand-in for the maker's feed data model: one odd (record) of an event.
 */
public interface IBetRecord {
	String id();

	List<Double> rates();

	String source();

	String matchId();

	String eventId();
}

package almerix.lib.feed.api;

import java.util.List;

/**
 * Stand-in for the maker's feed data model: stats of one participant of an event.
 */
public interface IParticipantStats {
	List<Integer> getScores();
}

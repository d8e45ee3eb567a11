package almerix.lib.feed.api;

import java.util.List;

/**
 * Stand-in for the maker's feed data model: the state of an event.
 */
public interface IEventState {
	PartitionKey partitionKey();

	List<? extends IParticipantStats> stats();
}

package almerix.lib.feed.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in for the maker's feed data model: an event state as the feed JSON carries it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class EventState implements IEventState {
	private PartitionKey partitionKey;
	private List<ParticipantStats> stats = new ArrayList<>();

	@Override
	public PartitionKey partitionKey() {
		return partitionKey;
	}

	@Override
	public List<ParticipantStats> stats() {
		return stats;
	}
}

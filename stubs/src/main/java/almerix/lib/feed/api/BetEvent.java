package almerix.lib.feed.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in for the maker's feed data model: an event as the feed JSON carries it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BetEvent implements IBetEvent {
	private String id;
	private EventState eventState;
	private List<BetRecord> records = new ArrayList<>();

	private BetEvent() {
	}

	public BetEvent(String id, EventState eventState, List<BetRecord> records) {
		this.id = id;
		this.eventState = eventState;
		this.records = records;
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public EventState eventState() {
		return eventState;
	}

	@Override
	public List<BetRecord> records() {
		return records;
	}
}

package almerix.lib.feed.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in for the maker's feed data model: a match as the feed JSON carries it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BetMatch implements IBetMatch {
	private String id;
	private List<BetEvent> events = new ArrayList<>();

	private BetMatch() {
	}

	public BetMatch(String id, List<BetEvent> events) {
		this.id = id;
		this.events = events;
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public List<BetEvent> events() {
		return events;
	}

	@Override
	public BetEvent event(String id) {
		return events.stream().filter(e -> e.id().equals(id)).findFirst().orElse(null);
	}
}

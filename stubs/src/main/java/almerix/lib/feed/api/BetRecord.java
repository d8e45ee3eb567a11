package almerix.lib.feed.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in for the maker's feed data model: an odd as the feed JSON carries it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BetRecord implements IBetRecord {
	private String id;
	private List<Double> rates = new ArrayList<>();
	private String source;
	private String matchId;
	private String eventId;

	@Override
	public String id() {
		return id;
	}

	@Override
	public List<Double> rates() {
		return rates;
	}

	@Override
	public String source() {
		return source;
	}

	@Override
	public String matchId() {
		return matchId;
	}

	@Override
	public String eventId() {
		return eventId;
	}
}

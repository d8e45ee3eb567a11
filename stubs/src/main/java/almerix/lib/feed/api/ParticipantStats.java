package almerix.lib.feed.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in for the maker's feed data model: the stats of a participant as the feed JSON carries them.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ParticipantStats implements IParticipantStats {
	private List<Integer> scores = new ArrayList<>();

	@Override
	public List<Integer> getScores() {
		return scores;
	}
}

package almerix.lib.feed.api;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in for the maker's feed data model: the partition a piece of feed data belongs to: its source
 * (book), odd type (Early, Today, Live) and sport.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class PartitionKey {
	private String source;
	private String oddType;
	private SportType sportType;

	private PartitionKey() {
	}

	public PartitionKey(String source, String oddType, SportType sportType) {
		this.source = source;
		this.oddType = oddType;
		this.sportType = sportType;
	}

	public String source() {
		return source;
	}

	public String oddType() {
		return oddType;
	}

	public SportType sportType() {
		return sportType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PartitionKey)) {
			return false;
		}
		PartitionKey k = (PartitionKey) o;
		return Objects.equals(source, k.source) && Objects.equals(oddType, k.oddType) && Objects.equals(sportType, k.sportType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, oddType, sportType);
	}

	@Override
	public String toString() {
		return sportType + "_" + source + "_" + oddType;
	}
}

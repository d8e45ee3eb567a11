package almerix.lib.feed.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Stand-in for the maker's feed data model: a sport, by its name as the feed writes it ("Soccer").
 */
public final class SportType {
	private final String name;

	@JsonCreator
	public SportType(String name) {
		this.name = name;
	}

	@JsonValue
	public String name() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SportType && name.equals(((SportType) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * A key passes only if its sport name, source and odd type each sit in their list, or that list is
 * null or empty.
 */
package almerix.model.filter;

import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import almerix.lib.feed.api.PartitionKey;

/**
 * Stand-in for the maker's model library: the accepted values of partition-key fields; a field
 * left empty accepts any value.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FilterRule {
	private List<String> sportTypes;
	private List<String> sources;
	private List<String> oddTypes;

	private FilterRule() {
	}

	public FilterRule(List<String> sportTypes, List<String> sources, List<String> oddTypes) {
		this.sportTypes = sportTypes;
		this.sources = sources;
		this.oddTypes = oddTypes;
	}

	public boolean accept(PartitionKey key) {
		return accepts(sportTypes, key.sportType() == null ? null : key.sportType().name())
				&& accepts(sources, key.source()) && accepts(oddTypes, key.oddType());
	}

	private static boolean accepts(List<String> values, String value) {
		return values == null || values.isEmpty() || values.contains(value);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FilterRule)) {
			return false;
		}
		FilterRule r = (FilterRule) o;
		return Objects.equals(sportTypes, r.sportTypes) && Objects.equals(sources, r.sources) && Objects.equals(oddTypes, r.oddTypes);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sportTypes, sources, oddTypes);
	}

	@Override
	public String toString() {
		return "{sportTypes=" + sportTypes + ", sources=" + sources + ", oddTypes=" + oddTypes + "}";
	}
}

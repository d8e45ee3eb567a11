package almerix.model.filter;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import almerix.model.IDataFilter;

/**
 * Stand-in for the maker's model library: a filter read from JSON ({"filterRules":[{"sportTypes":["Soccer"]}]});
 * two filters with the same rules are equal.
 */
public class GeneralDataFilter implements IDataFilter {
	@JsonProperty
	private final List<FilterRule> filterRules = new ArrayList<>();

	@Override
	public List<FilterRule> getFilterRules() {
		return filterRules;
	}

	@Override
	public void addFilterRule(FilterRule rule) {
		filterRules.add(rule);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeneralDataFilter && filterRules.equals(((GeneralDataFilter) o).filterRules);
	}

	@Override
	public int hashCode() {
		return filterRules.hashCode();
	}

	@Override
	public String toString() {
		return "GeneralDataFilter" + filterRules;
	}
}

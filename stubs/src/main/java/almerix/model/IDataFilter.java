package almerix.model;

import java.util.List;

import almerix.lib.feed.api.PartitionKey;
import almerix.model.filter.FilterRule;

/**
 * Stand-in for the maker's model library: a filter of feed data, made of rules; a partition key
 * passes it when it passes every rule.
 */
public interface IDataFilter {
	List<FilterRule> getFilterRules();

	void addFilterRule(FilterRule rule);

	default boolean accept(PartitionKey key) {
		return getFilterRules().stream().allMatch(rule -> rule.accept(key));
	}
}

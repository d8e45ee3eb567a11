package almerix.lib.sports.receive;

import java.util.ArrayList;
import java.util.List;

import almerix.lib.sports.core.TTLConfig;

/**
 * Settings of the feed-in: the TTL of partitions and the ids of odds to drop.
 */
public class SportsFeedInConfig {
	private TTLConfig ttlConfig = new TTLConfig();
	private List<String> excludeRateId = new ArrayList<>();

	public TTLConfig getTtlConfig() {
		return ttlConfig;
	}

	public void setTtlConfig(TTLConfig ttlConfig) {
		this.ttlConfig = ttlConfig;
	}

	public List<String> getExcludeRateId() {
		return excludeRateId;
	}

	public void setExcludeRateId(List<String> excludeRateId) {
		this.excludeRateId = excludeRateId == null ? new ArrayList<>() : excludeRateId;
	}
}

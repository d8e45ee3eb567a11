package almerix.lib.delivery.module.subscriber;

import java.util.List;
import java.util.Map;

import almerix.lib.streamfinder.StreamfinderConfig;

/**
 * Stand-in for the maker's delivery library: one scope of a subscriber, the patterns of the streams
 * it takes (by discovery group) and where the feed is.
 */
public class ScopedSubscriberConfig {
	private Map<String, List<String>> discoveryStreams;
	private StreamfinderConfig sfConfig;

	public Map<String, List<String>> getDiscoveryStreams() {
		return discoveryStreams;
	}

	public void setDiscoveryStreams(Map<String, List<String>> discoveryStreams) {
		this.discoveryStreams = discoveryStreams;
	}

	public StreamfinderConfig getSfConfig() {
		return sfConfig;
	}

	public void setSfConfig(StreamfinderConfig sfConfig) {
		this.sfConfig = sfConfig;
	}
}

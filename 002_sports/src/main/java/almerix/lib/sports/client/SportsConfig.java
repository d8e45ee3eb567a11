package almerix.lib.sports.client;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

import almerix.lib.sports.core.TTLConfig;

/**
 * The settings of a feed client, as its config JSON gives them: the upstream (uri, username,
 * password, scope), the filters of the streams to take, the TTL and the odds to drop.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SportsConfig {
	private String uri;
	private String username;
	private String password;
	private String scope;
	private List<String> sportFilter;
	private List<String> bookFilter;
	private List<String> oddTypeFilter;
	private TTLConfig ttlConfig;
	private List<String> excludeRateId;

	public String getUri() {
		return uri;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getScope() {
		return scope;
	}

	public List<String> getSportFilter() {
		return sportFilter;
	}

	public List<String> getBookFilter() {
		return bookFilter;
	}

	public List<String> getOddTypeFilter() {
		return oddTypeFilter;
	}

	public TTLConfig getTtlConfig() {
		return ttlConfig;
	}

	public List<String> getExcludeRateId() {
		return excludeRateId;
	}
}

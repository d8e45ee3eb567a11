package almerix.lib.delivery.module.subscriber;

import java.util.Map;

import almerix.lib.delivery.api.SslConfig;

/**
 * Stand-in for the maker's delivery library: the scopes of a subscriber; the renewal interval and
 * TLS settings are kept, not acted on.
 */
public class SubscriberConfig {
	private Map<String, ScopedSubscriberConfig> scopes;
	private long authDataRenewIntervalMs;
	private SslConfig sslConfig;

	public Map<String, ScopedSubscriberConfig> getScopes() {
		return scopes;
	}

	public void setScopes(Map<String, ScopedSubscriberConfig> scopes) {
		this.scopes = scopes;
	}

	public void setAuthDataRenewIntervalMs(long authDataRenewIntervalMs) {
		this.authDataRenewIntervalMs = authDataRenewIntervalMs;
	}

	public void setSslConfig(SslConfig sslConfig) {
		this.sslConfig = sslConfig;
	}
}

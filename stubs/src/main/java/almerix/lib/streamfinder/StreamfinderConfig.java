package almerix.lib.streamfinder;

/**
 * Stand-in for the maker's stream finder library: where the feed is (uri, here host:port) and the
 * credentials for it (kept, not acted on).
 */
public class StreamfinderConfig {
	private final String username;
	private final String password;
	private final String uri;
	private final String token;

	public StreamfinderConfig(String username, String password, String uri, String token) {
		this.username = username;
		this.password = password;
		this.uri = uri;
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public String getUri() {
		return uri;
	}
}

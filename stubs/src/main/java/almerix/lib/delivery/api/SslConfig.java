package almerix.lib.delivery.api;

/**
 * Stand-in for the maker's delivery library: TLS settings of a connection (kept, not acted on).
 */
public class SslConfig {
	private boolean enableSelfSignedCert;

	public boolean isEnableSelfSignedCert() {
		return enableSelfSignedCert;
	}

	public void setEnableSelfSignedCert(boolean enableSelfSignedCert) {
		this.enableSelfSignedCert = enableSelfSignedCert;
	}
}

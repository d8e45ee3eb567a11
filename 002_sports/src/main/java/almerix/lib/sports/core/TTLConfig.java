package almerix.lib.sports.core;

/**
 * How long, in milliseconds, a partition of each odd type may go without data before the FSRepo
 * deletes it.
 */
public class TTLConfig {
	private boolean enableTtl;
	private long earlyttl;
	private long todayttl;
	private long livettl;

	public boolean isEnableTtl() {
		return enableTtl;
	}

	public void setEnableTtl(boolean enableTtl) {
		this.enableTtl = enableTtl;
	}

	public long getEarlyttl() {
		return earlyttl;
	}

	public void setEarlyttl(long earlyttl) {
		this.earlyttl = earlyttl;
	}

	public long getTodayttl() {
		return todayttl;
	}

	public void setTodayttl(long todayttl) {
		this.todayttl = todayttl;
	}

	public long getLivettl() {
		return livettl;
	}

	public void setLivettl(long livettl) {
		this.livettl = livettl;
	}
}

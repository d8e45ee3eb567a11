package almerix.lib.sports.datastructure;

import almerix.lib.sports.core.SportsFeedMessageGroup;

/**
 * The first data of a partition that the TTL had removed, with the time of that removal.
 */
public class TTLDelta extends DeltaOutgoing {
	private final long ttlRemovedTime;

	public TTLDelta(IndexedSnapshot delta, IndexedSnapshot after, long ttlRemovedTime) {
		super(SportsFeedMessageGroup.TTL_RESTORE, delta, after);
		this.ttlRemovedTime = ttlRemovedTime;
	}

	public long getTTLRemovedTime() {
		return ttlRemovedTime;
	}
}

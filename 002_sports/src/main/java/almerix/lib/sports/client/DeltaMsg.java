/*
 * Carries a message about whole partitions: the partition keys and the snapshot of their state,
 * with no item-level changes.
 */
package almerix.lib.sports.client;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;
import almerix.lib.feed.api.PartitionKey;

/**
 * A message about whole partitions: their keys, and their state.
 */
public class DeltaMsg {
	private final ISnapshot<? extends IBetMatch> snapshot;
	private final Collection<PartitionKey> keys;

	public DeltaMsg(ISnapshot<? extends IBetMatch> snapshot, Collection<PartitionKey> keys) {
		this.snapshot = snapshot;
		this.keys = keys;
	}

	public Collection<PartitionKey> get() {
		return keys;
	}

	public ISnapshot<? extends IBetMatch> after() {
		return snapshot;
	}

	@Override
	public String toString() {
		// Prints the simple class name followed by the key list's own text, so a Reset prints as
		// Reset[...].
		return getClass().getSimpleName() + keys;
	}
}

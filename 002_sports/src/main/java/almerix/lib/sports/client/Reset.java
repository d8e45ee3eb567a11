/*
 * Announces that these partitions are reset; DeltaMsg's get and after already satisfy
 * PushDelta<PartitionKey>, so nothing is added.
 */
package almerix.lib.sports.client;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;
import almerix.lib.feed.api.PartitionKey;

/**
 * The data of these partitions is reset.
 */
public class Reset extends DeltaMsg implements PushDelta<PartitionKey> {

	public Reset(ISnapshot<? extends IBetMatch> snapshot, Collection<PartitionKey> keys) {
		super(snapshot, keys);
	}
}

/*
 * Carries a refresh push message: the snapshot and the collection of partition keys are passed
 * unchanged to the DeltaMsg superclass, which builds the delta.
 */
package almerix.service.feedwrapper.datastructure;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;
import almerix.lib.feed.api.PartitionKey;
import almerix.lib.sports.client.DeltaMsg;
import almerix.lib.sports.client.PushDelta;

public class Refresh extends DeltaMsg implements PushDelta<PartitionKey> {
	
	public Refresh(ISnapshot<? extends IBetMatch> snapshot, Collection<PartitionKey> keys) {
		super(snapshot, keys);
	}

}

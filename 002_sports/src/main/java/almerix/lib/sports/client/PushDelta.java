package almerix.lib.sports.client;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;

/**
 * A change pushed to a client: what changed, and the state of its partitions after it.
 */
public interface PushDelta<T> {
	Collection<T> get();

	ISnapshot<? extends IBetMatch> after();
}

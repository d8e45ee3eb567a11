package almerix.lib.sports.client;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;

/**
 * A change of matches, events or odds: the changed items and the state after the change.
 */
public abstract class ChangeDelta<T> implements PushDelta<T> {
	private final Collection<T> items;
	private final ISnapshot<? extends IBetMatch> after;

	protected ChangeDelta(Collection<T> items, ISnapshot<? extends IBetMatch> after) {
		this.items = items;
		this.after = after;
	}

	@Override
	public Collection<T> get() {
		return items;
	}

	@Override
	public ISnapshot<? extends IBetMatch> after() {
		return after;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + items.size() + ")";
	}
}

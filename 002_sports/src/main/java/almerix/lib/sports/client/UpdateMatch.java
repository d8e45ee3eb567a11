/*
 * Marks a ChangeDelta as a match update; SportsFeedClient fills it from UPDATE_MATCH messages.
 */
package almerix.lib.sports.client;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;

public class UpdateMatch<T> extends ChangeDelta<T> {

	public UpdateMatch(Collection<T> items, ISnapshot<? extends IBetMatch> after) {
		super(items, after);
	}
}

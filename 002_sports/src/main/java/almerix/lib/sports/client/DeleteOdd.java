/*
 * Marks a ChangeDelta as an odd deletion; SportsFeedClient fills it with the records of DELETE_ODD
 * messages.
 */
package almerix.lib.sports.client;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;

public class DeleteOdd<T> extends ChangeDelta<T> {

	public DeleteOdd(Collection<T> items, ISnapshot<? extends IBetMatch> after) {
		super(items, after);
	}
}

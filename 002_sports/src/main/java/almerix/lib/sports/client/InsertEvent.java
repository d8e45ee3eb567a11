/*
 * Marks a ChangeDelta as an event insertion; SportsFeedClient fills it from INSERT_EVENT messages.
 */
package almerix.lib.sports.client;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;

public class InsertEvent<T> extends ChangeDelta<T> {

	public InsertEvent(Collection<T> items, ISnapshot<? extends IBetMatch> after) {
		super(items, after);
	}
}

/*
 * Receives the changes of the feed, one method per kind, each with the changed items and the
 * partition state after them.
 */
package almerix.lib.sports.client;

import java.util.List;

import almerix.lib.feed.api.IBetEvent;
import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.IBetRecord;
import almerix.lib.feed.api.PartitionKey;

/**
 * Gets the changes of the feed, one call a kind; register it with the SportsFeedClient.
 */
public interface SportsFeedHandler {
	/**
	 * Also receives TTL restores, which carry every restored match.
	 */
	void onInsertMatch(InsertMatch<IBetMatch> match);

	void onUpdateMatch(UpdateMatch<IBetMatch> match);

	void onDeleteMatch(DeleteMatch<IBetMatch> match);

	void onInsertEvent(InsertEvent<IBetEvent> event);

	void onUpdateEvent(UpdateEvent<IBetEvent> event);

	void onDeleteEvent(DeleteEvent<IBetEvent> event);

	void onInsertOdd(InsertOdd<IBetRecord> record);

	void onUpdateOdd(UpdateOdd<IBetRecord> record);

	void onDeleteOdd(DeleteOdd<IBetRecord> record);

	void onReset(Reset resetKeys);

	/**
	 * A refresh comes as bare partition keys without any state.
	 */
	void onRefresh(List<PartitionKey> refreshKeys);
}

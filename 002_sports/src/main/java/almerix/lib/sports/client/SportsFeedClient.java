/*
 * Registers itself with the FSRepo at construction. For each DeltaOutgoing it receives, it
 * flattens the delta's matches into events and odd records once. It then calls every registered
 * handler with the wrapper that matches the message type. Other Outgoing kinds, and types with no
 * branch such as STATUS, reach no handler. A handler that throws is logged, and the remaining
 * handlers still get the message.
 */
package almerix.lib.sports.client;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import almerix.lib.delivery.api.messages.IMessageClass;
import almerix.lib.feed.api.IBetEvent;
import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.IBetRecord;
import almerix.lib.feed.api.PartitionKey;
import almerix.lib.sports.core.FSRepo;
import almerix.lib.sports.core.ISnapshotHandler;
import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.IndexedSnapshot;
import almerix.lib.sports.datastructure.Outgoing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client side of the library: turns what the FSRepo publishes into PushDeltas of the same kind
 * for the registered handlers; a TTL restore comes as an InsertMatch of the restored state.
 */
@Singleton
public class SportsFeedClient implements ISnapshotHandler {
	private static Logger log = LoggerFactory.getLogger(SportsFeedClient.class);
	/**
	 * A copy-on-write set lets handlers register or deregister while a message is being
	 * dispatched; the running loop keeps the view it started with.
	 */
	private final Set<SportsFeedHandler> handlers = new CopyOnWriteArraySet<>();

	@Inject
	public SportsFeedClient(FSRepo fsRepo) {
		fsRepo.registerSnapshotHandler(this);
	}

	public void registerHandler(SportsFeedHandler handler) {
		handlers.add(handler);
	}

	public void deregisterHandler(SportsFeedHandler handler) {
		handlers.remove(handler);
	}

	@Override
	public void process(String stream, Outgoing out) {
		if (!(out instanceof DeltaOutgoing)) {
			return;
		}
		DeltaOutgoing delta = (DeltaOutgoing) out;
		IMessageClass type = delta.msgType();
		// A delta without an after state stands in for its own state after the change.
		IndexedSnapshot after = delta.after() != null ? delta.after() : delta.delta();
		List<IBetMatch> matches = new ArrayList<>(delta.delta().matches());
		// The match, event and record lists are built once, and the same instances go to every
		// handler.
		List<IBetEvent> events = matches.stream().flatMap(m -> m.events().stream()).collect(Collectors.toList());
		List<IBetRecord> records = events.stream().flatMap(e -> e.records().stream()).collect(Collectors.toList());
		// These are the partition keys of the delta itself; only RESET and REFRESH use them.
		List<PartitionKey> keys = new ArrayList<>(delta.delta().getPartitionMap().keySet());
		for (SportsFeedHandler handler : handlers) {
			try {
				if (type == SportsFeedMessageGroup.INSERT_MATCH) {
					handler.onInsertMatch(new InsertMatch<>(matches, after));
				} else if (type == SportsFeedMessageGroup.TTL_RESTORE) {
					// A restore sends every match of the restored state as an insert, not only the
					// matches in the delta.
					handler.onInsertMatch(new InsertMatch<>(new ArrayList<>(after.matches()), after));
				} else if (type == SportsFeedMessageGroup.UPDATE_MATCH) {
					handler.onUpdateMatch(new UpdateMatch<>(matches, after));
				} else if (type == SportsFeedMessageGroup.DELETE_MATCH) {
					handler.onDeleteMatch(new DeleteMatch<>(matches, after));
				} else if (type == SportsFeedMessageGroup.INSERT_EVENT) {
					handler.onInsertEvent(new InsertEvent<>(events, after));
				} else if (type == SportsFeedMessageGroup.UPDATE_EVENT) {
					handler.onUpdateEvent(new UpdateEvent<>(events, after));
				} else if (type == SportsFeedMessageGroup.DELETE_EVENT) {
					handler.onDeleteEvent(new DeleteEvent<>(events, after));
				} else if (type == SportsFeedMessageGroup.INSERT_ODD) {
					handler.onInsertOdd(new InsertOdd<>(records, after));
				} else if (type == SportsFeedMessageGroup.UPDATE_ODD) {
					handler.onUpdateOdd(new UpdateOdd<>(records, after));
				} else if (type == SportsFeedMessageGroup.DELETE_ODD) {
					handler.onDeleteOdd(new DeleteOdd<>(records, after));
				} else if (type == SportsFeedMessageGroup.RESET) {
					handler.onReset(new Reset(after, keys));
				} else if (type == SportsFeedMessageGroup.REFRESH) {
					// A refresh gets only the keys, with no snapshot.
					handler.onRefresh(keys);
				}
			} catch (Exception ex) {
				log.error("Handler {} failed on a message of stream {}", handler, stream, ex);
			}
		}
	}
}

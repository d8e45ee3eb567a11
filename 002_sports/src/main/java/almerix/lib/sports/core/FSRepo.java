/*
 * Keeps a map of match id to match for each stream. For each data-change message it applies the
 * change, builds the state of the touched partitions and hands both to every handler; other
 * messages pass through unchanged. publish and the TTL check share the object's lock, so they
 * never interleave, and handlers run while the lock is held. With TTL enabled, a daemon thread
 * periodically finds partitions that got no data for longer than the TTL of their odd type. Each
 * such partition is announced once as a DELETE_MATCH while its matches stay in the state, and its
 * next data goes out as a TTLDelta.
 */
package almerix.lib.sports.core;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import almerix.lib.delivery.api.messages.IMessageClass;
import almerix.lib.feed.api.BetEvent;
import almerix.lib.feed.api.BetMatch;
import almerix.lib.feed.api.BetRecord;
import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.PartitionKey;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.IndexedSnapshot;
import almerix.lib.sports.datastructure.Outgoing;
import almerix.lib.sports.datastructure.TTLDelta;
import almerix.lib.sports.receive.SportsFeedInConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The feed snapshot repository: keeps the matches of each stream, applies each data change to them
 * and publishes it, with the state of its partitions after it, to every registered handler. With
 * TTL on, a partition without data for the TTL of its odd type is deleted (a DeleteMatch of its
 * matches), and its next data is published as a TTLDelta.
 */
@Singleton
public class FSRepo {
	private static Logger log = LoggerFactory.getLogger(FSRepo.class);

	private final Set<ISnapshotHandler> handlers = new CopyOnWriteArraySet<>();
	/**
	 * Maps stream to match id to match; the linked maps keep matches in first-seen order.
	 */
	private final Map<String, Map<String, BetMatch>> state = new HashMap<>();
	/**
	 * Maps stream to partition to the time in ms of its last data; entries are refreshed but never
	 * removed.
	 */
	private final Map<String, Map<PartitionKey, Long>> lastData = new HashMap<>();
	/**
	 * Maps stream to partition to the time the TTL removed it; an entry means removed and not yet
	 * restored.
	 */
	private final Map<String, Map<PartitionKey, Long>> removedAt = new HashMap<>();
	private final TTLConfig ttl;

	@Inject
	public FSRepo(SportsFeedInConfig config) {
		ttl = config.getTtlConfig();
		if (ttl != null && ttl.isEnableTtl()) {
			// The period in ms is a fifth of the smallest positive TTL, but at least 50: TTLs of
			// 60000, 30000 and 5000 give 1000, and no positive TTL gives 200.
			long period = Math.max(50, Stream.of(ttl.getEarlyttl(), ttl.getTodayttl(), ttl.getLivettl())
					.filter(t -> t > 0).min(Long::compare).orElse(1000L) / 5);
			Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "fsrepo-ttl");
				t.setDaemon(true);
				return t;
			}).scheduleAtFixedRate(this::checkTtl, period, period, TimeUnit.MILLISECONDS);
		}
	}

	public void registerSnapshotHandler(ISnapshotHandler handler) {
		handlers.add(handler);
	}

	public void deRegisterSnapshotHandler(ISnapshotHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * Publishes a message of a stream to every handler; a data change is applied to the stream's
	 * matches first and goes out with the state after it.
	 */
	public synchronized void publish(String stream, Outgoing out) {
		if (out instanceof DeltaOutgoing && SportsFeedMessageGroup.isDataChangeMessage(out.msgType())) {
			out = track(stream, (DeltaOutgoing) out);
		}
		dispatch(stream, out);
	}

	private void dispatch(String stream, Outgoing out) {
		for (ISnapshotHandler handler : handlers) {
			try {
				handler.process(stream, out);
			} catch (Exception ex) {
				log.error("Handler {} failed on {}", handler, stream, ex);
			}
		}
	}

	private IndexedSnapshot snapshotOf(String stream) {
		return new IndexedSnapshot(state.getOrDefault(stream, Collections.emptyMap()).values(), Collections.emptyList(),
				IndexedSnapshot.streamKey(stream));
	}

	private DeltaOutgoing track(String stream, DeltaOutgoing out) {
		IndexedSnapshot delta = out.delta();
		Map<String, BetMatch> matches = state.computeIfAbsent(stream, s -> new LinkedHashMap<>());
		for (IBetMatch m : delta.matches()) {
			// The cast needs every match of the delta to be a BetMatch.
			apply(matches, out.msgType(), (BetMatch) m);
		}
		// Only the partitions named in the delta are kept in the after state.
		IndexedSnapshot after = snapshotOf(stream).filter(delta.getPartitionMap()::containsKey);
		long now = System.currentTimeMillis();
		Long removed = null;
		Map<PartitionKey, Long> streamLastData = lastData.computeIfAbsent(stream, s -> new HashMap<>());
		Map<PartitionKey, Long> streamRemovedAt = removedAt.getOrDefault(stream, Collections.emptyMap());
		for (PartitionKey key : delta.getPartitionMap().keySet()) {
			streamLastData.put(key, now);
			Long time = streamRemovedAt.remove(key);
			// When several partitions come back at once, the removal time of the last one in
			// iteration order is kept.
			removed = time != null ? time : removed;
		}
		return removed != null ? new TTLDelta(delta, after, removed) : new DeltaOutgoing(out.msgType(), delta, after);
	}

	private void apply(Map<String, BetMatch> matches, IMessageClass type, BetMatch change) {
		BetMatch old = matches.get(change.id());
		if (type == SportsFeedMessageGroup.DELETE_MATCH) {
			matches.remove(change.id());
		} else if (type == SportsFeedMessageGroup.DELETE_EVENT) {
			if (old != null) {
				// Events of the old match whose id appears in the change are dropped; a delete for
				// an unknown match is ignored.
				matches.put(old.id(), new BetMatch(old.id(), old.events().stream()
						.filter(e -> change.event(e.id()) == null).collect(Collectors.toList())));
			}
		} else if (type == SportsFeedMessageGroup.DELETE_ODD) {
			if (old != null) {
				matches.put(old.id(), new BetMatch(old.id(), old.events().stream().map(e -> {
					BetEvent gone = change.event(e.id());
					// Records of a named event are dropped by id, and the event itself stays even
					// if it is left empty.
					return gone == null ? e : new BetEvent(e.id(), e.eventState(), e.records().stream()
							.filter(r -> gone.records().stream().noneMatch(g -> g.id().equals(r.id()))).collect(Collectors.toList()));
				}).collect(Collectors.toList())));
			}
		} else {
			// Every other data change, an insert or update at any level, adds the match or merges
			// it into the old one.
			matches.put(change.id(), old == null ? change : merge(old, change));
		}
	}

	/**
	 * The match with the events and odds of the change put over the old ones, by id.
	 */
	private static BetMatch merge(BetMatch old, BetMatch change) {
		List<BetEvent> events = new ArrayList<>();
		for (BetEvent e : old.events()) {
			BetEvent c = change.event(e.id());
			if (c == null) {
				events.add(e);
			} else {
				Map<String, BetRecord> records = new LinkedHashMap<>();
				e.records().forEach(r -> records.put(r.id(), r));
				// Change records override the old ones by id, so old records a,b plus change b',c
				// give a,b',c in that order.
				c.records().forEach(r -> records.put(r.id(), r));
				// A null state in the change keeps the old state.
				events.add(new BetEvent(e.id(), c.eventState() != null ? c.eventState() : e.eventState(), new ArrayList<>(records.values())));
			}
		}
		// Events new to the match are appended after the old ones.
		change.events().stream().filter(c -> old.event(c.id()) == null).forEach(events::add);
		return new BetMatch(old.id(), events);
	}

	private Long ttlOf(PartitionKey key) {
		switch (String.valueOf(key.oddType())) {
			case "Early":
				return ttl.getEarlyttl();
			case "Today":
				return ttl.getTodayttl();
			case "Live":
				return ttl.getLivettl();
			default:
				// Odd types other than these three, a null one included, never expire.
				return null;
		}
	}

	synchronized void checkTtl() {
		long now = System.currentTimeMillis();
		lastData.forEach((stream, keys) -> {
			Map<PartitionKey, Long> removed = removedAt.computeIfAbsent(stream, s -> new HashMap<>());
			keys.forEach((key, last) -> {
				Long keyTtl = ttlOf(key);
				// TTLs are in ms: with a Live TTL of 5000 and last data at t, the check at t+5200
				// removes the partition, and the removedAt entry stops it firing again each
				// period.
				if (keyTtl != null && keyTtl > 0 && now - last > keyTtl && !removed.containsKey(key)) {
					removed.put(key, now);
					IndexedSnapshot gone = snapshotOf(stream).filter(key::equals);
					log.info("TTL removes partition {} of {}", key, stream);
					// This is sent straight to the handlers and bypasses track, so the state keeps
					// the matches a later TTLDelta brings back.
					dispatch(stream, new DeltaOutgoing(SportsFeedMessageGroup.DELETE_MATCH, gone,
							new IndexedSnapshot(Collections.emptyList(), Collections.singletonList(key), key)));
				}
			});
		});
	}
}

/*
 * Turns each raw stream and message pair into a change for the FSRepo. The JSON is read into a
 * FeedMessage, records whose id is excluded are removed, and matches and keys are indexed by
 * partition. The result goes to fsRepo.publish with no after-state. End-point groups join and
 * leave the FSRepo's output through registerEPG and deregisterEPG.
 */
package almerix.lib.sports.receive;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import almerix.lib.delivery.api.messages.IMessageClass;
import almerix.lib.feed.api.BetMatch;
import almerix.lib.feed.api.PartitionKey;
import almerix.lib.sports.core.FSRepo;
import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.IndexedSnapshot;
import almerix.lib.sports.dispatch.IEndPointGroup;
import almerix.lib.sports.util.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the feed in: each (stream, message) from the subscriber is read as JSON, the excluded odds
 * are dropped, and it is published through the FSRepo to the registered end-point groups.
 */
@Singleton
public class StreamCommandProcessor implements BiConsumer<String, String> {
	private static Logger log = LoggerFactory.getLogger(StreamCommandProcessor.class);
	private static final ObjectMapper om = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final FSRepo fsRepo;
	private final Set<String> excludeRateId;

	@Inject
	public StreamCommandProcessor(FSRepo fsRepo, SportsFeedInConfig config) {
		this.fsRepo = fsRepo;
		// Copied once into a set, so later changes to the config's list have no effect here.
		this.excludeRateId = new HashSet<>(config.getExcludeRateId());
	}

	public void registerEPG(IEndPointGroup epg) {
		epg.startGettingDeltaSnapshot(fsRepo);
		epg.setInitialized(true);
	}

	public void deregisterEPG(IEndPointGroup epg) {
		epg.stopGettingDeltaSnapshot(fsRepo);
	}

	/**
	 * One feed message of a stream: {"type":"InsertOdd","matches":[...]} or {"type":"Reset","keys":[...]}.
	 */
	@Override
	public void accept(String stream, String message) {
		try {
			FeedMessage msg = om.readValue(message, FeedMessage.class);
			IMessageClass type = SportsFeedMessageGroup.byName(msg.type);
			if (type == null) {
				log.warn("Unknown message type {} on stream {}", msg.type, stream);
				return;
			}
			// Removes excluded records in place from the parsed events before indexing, so no
			// group ever sees them.
			msg.matches.forEach(m -> m.events().forEach(e -> e.records().removeIf(r -> excludeRateId.contains(r.id()))));
			// For stream Soccer_BookA_Live the stream key is (BookA, Live, Soccer). A name without
			// exactly three parts gives null, and events without a state then fall in no
			// partition.
			IndexedSnapshot delta = new IndexedSnapshot(msg.matches, msg.keys, IndexedSnapshot.streamKey(stream));
			LogHelper.logFeedUpdate(delta, type, stream, LogHelper.InOut.IN);
			fsRepo.publish(stream, new DeltaOutgoing(type, delta, null));
		} catch (Exception ex) {
			log.error("Cannot read message of stream {}: {}", stream, message, ex);
		}
	}

	static class FeedMessage {
		public String type;
		public List<BetMatch> matches = new ArrayList<>();
		public List<PartitionKey> keys = new ArrayList<>();
	}
}

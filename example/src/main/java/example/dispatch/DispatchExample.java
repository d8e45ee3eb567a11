/*
 * Reads a file of JSON feed lines and shows which dispatchers receive which messages. It builds a
 * StreamCommandProcessor and an EPGCache that share one two-thread executor. For each distinct
 * stream it registers four PrintingDispatchers through add, then feeds every line to the processor
 * under that line's stream. After a fixed wait it prints what each dispatcher collected. Finally
 * it takes each dispatcher out of its group and destroys the group, printing the cache's groups
 * before and after.
 */
package example.dispatch;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import almerix.database.soccer.SoccerFeedUserConfig;
import almerix.lib.delivery.core.server.ServerEndPoint;
import almerix.lib.sports.core.FSRepo;
import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.Outgoing;
import almerix.lib.sports.dispatch.EPGCache;
import almerix.lib.sports.dispatch.FilterListenerImpl;
import almerix.lib.sports.dispatch.IEndPointDispatcher;
import almerix.lib.sports.dispatch.IEndPointGroup;
import almerix.lib.sports.dispatch.OutFactory;
import almerix.lib.sports.receive.SportsFeedInConfig;
import almerix.lib.sports.receive.StreamCommandProcessor;
import almerix.lib.sports.util.FilterUtil;
import almerix.model.IDataFilter;
import almerix.model.filter.GeneralDataFilter;

import org.slf4j.LoggerFactory;

/**
 * The dispatch example: feeds the JSON lines of a file through the StreamCommandProcessor and prints
 * what the dispatchers of each stream get: "relay" (no filter), "filtered" and "filtered-too" (the
 * same filter, so one group), and "user" (a user's filter merged with it by FilterUtil).
 * Usage: DispatchExample feed.jsonl [filter JSON] [user filter JSON]
 */
public class DispatchExample {
	private static final ObjectMapper om = new ObjectMapper();

	public static void main(String[] args) throws Exception {
		// Blank and whitespace-only lines are dropped here, before any line is parsed.
		List<String> lines = Files.readAllLines(Paths.get(args[0])).stream().filter(l -> !l.trim().isEmpty())
				.collect(Collectors.toList());
		// Without a second argument the base filter keeps Live odds, and without a third the
		// user's filter keeps Soccer.
		String filterJson = args.length > 1 ? args[1] : "{\"filterRules\":[{\"oddTypes\":[\"Live\"]}]}";
		String userFilterJson = args.length > 2 ? args[2] : "{\"filterRules\":[{\"sportTypes\":[\"Soccer\"]}]}";

		// The executor drives both the group factory and the filter listener; it is shut down only
		// at the end of main.
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
		StreamCommandProcessor scp = new StreamCommandProcessor(new FSRepo(new SportsFeedInConfig()), new SportsFeedInConfig());
		EPGCache cache = new EPGCache(new OutFactory.DefaultEPGFactory(executor, new SportsFeedMessageGroup()),
				new FilterListenerImpl(executor), scp);

		// The user end point holds its filter JSON under the key "config", and
		// mergeGeneralDataFilter is later handed this end point.
		ServerEndPoint user = new ServerEndPoint("user");
		SoccerFeedUserConfig config = new SoccerFeedUserConfig();
		config.setFilters(userFilterJson);
		user.setData("config", config);

		List<String> lineStreams = new ArrayList<>();
		for (String line : lines) {
			// Holds one stream name per line at the same index, so the feeding loop can pair each
			// line with its stream.
			lineStreams.add(om.readTree(line).path("stream").asText());
		}
		// Keeps the first-seen order and drops repeats: lines on streams a, b, a give streams a
		// and b, so eight dispatchers.
		Set<String> streams = new LinkedHashSet<>(lineStreams);
		List<PrintingDispatcher> dispatchers = new ArrayList<>();
		for (String stream : streams) {
			dispatchers.add(add(cache, null, "relay", stream));
			// Each call parses filterJson again, so the "filtered" and "filtered-too" dispatchers
			// get distinct filter objects built from the same JSON.
			dispatchers.add(add(cache, om.readValue(filterJson, GeneralDataFilter.class), "filtered", stream));
			dispatchers.add(add(cache, om.readValue(filterJson, GeneralDataFilter.class), "filtered-too", stream));
			dispatchers.add(add(cache, FilterUtil.mergeGeneralDataFilter(user, om.readValue(filterJson, GeneralDataFilter.class),
					LoggerFactory.getLogger(DispatchExample.class)), "user", stream));
		}
		System.out.println("Groups: relay " + cache.getRelayEPG() + ", filtered " + cache.getEPGs());

		for (int i = 0; i < lines.size(); i++) {
			scp.accept(lineStreams.get(i), lines.get(i));
		}
		// Nothing waits for the executor to finish dispatching, so this half second is all the
		// time the dispatchers get before their lists are printed.
		Thread.sleep(500);

		for (PrintingDispatcher epd : dispatchers) {
			System.out.println(epd + " in " + cache.getEPGs(epd) + " received:");
			epd.received.forEach(r -> System.out.println("    " + r));
		}
		for (PrintingDispatcher epd : dispatchers) {
			// The dispatcher leaves its group before the group is handed to destroyEPG.
			IEndPointGroup epg = cache.getEPG(epd);
			epg.removeEPD(epd);
			cache.destroyEPG(epg);
		}
		System.out.println("Groups after every dispatcher left: relay " + cache.getRelayEPG() + ", filtered " + cache.getEPGs());
		executor.shutdown();
		// Waits at most one second for queued work after shutdown.
		executor.awaitTermination(1, TimeUnit.SECONDS);
	}

	/**
	 * Asks the cache for the group matching this filter and stream, joins it, and returns the
	 * dispatcher for printing and removal. A null filter is used for the relay dispatcher.
	 */
	private static PrintingDispatcher add(EPGCache cache, IDataFilter filter, String name, String stream) {
		PrintingDispatcher epd = new PrintingDispatcher(name, stream);
		cache.createEPG(filter, stream).addEPD(epd);
		return epd;
	}

	/**
	 * Keeps a line for each message it gets: its type, partitions and matches.
	 */
	static class PrintingDispatcher implements IEndPointDispatcher {
		private final String name;
		private final String stream;
		/**
		 * Filled by dispatch on executor threads and read by main after the wait.
		 */
		final List<String> received = new ArrayList<>();

		PrintingDispatcher(String name, String stream) {
			this.name = name;
			this.stream = stream;
		}

		@Override
		public String id() {
			// Names the dispatcher as, for example, "relay@scores"; toString reuses this for the
			// printout.
			return name + "@" + stream;
		}

		@Override
		public String getStream() {
			return stream;
		}

		@Override
		public synchronized void dispatch(Outgoing out) {
			// Uses the message class's simple name without "MessageClass", so a class named
			// SnapshotMessageClass shows as "Snapshot".
			String type = out.msgType().getClass().getSimpleName().replace("MessageClass", "");
			if (out instanceof DeltaOutgoing) {
				DeltaOutgoing delta = (DeltaOutgoing) out;
				// Maps each match id to entries of the form "eventId:[recordIds]". For example,
				// match m1 with event e1 holding records r1 and r2 gives {m1=[e1:[r1, r2]]}; a
				// repeated match id keeps only its last entry.
				Map<String, List<String>> events = new ConcurrentHashMap<>();
				delta.delta().matches().forEach(m -> events.put(m.id(), m.events().stream().map(e -> e.id() + ":"
						+ e.records().stream().map(r -> r.id()).collect(Collectors.toList())).collect(Collectors.toList())));
				type += " " + delta.delta().getPartitionMap().keySet() + " " + events;
			}
			received.add(type);
		}

		@Override
		public String toString() {
			return id();
		}
	}
}

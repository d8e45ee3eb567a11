/*
 * Builds a StreamCommandProcessor on a fresh FSRepo and an EPGCache over it. It then feeds JSON
 * messages for match m1 on one stream and checks what Recorder dispatchers receive. Delivery runs
 * on a four-thread pool, so checks on received messages poll with await.
 */
package almerix.lib.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import almerix.database.soccer.SoccerFeedUserConfig;
import almerix.lib.delivery.core.server.ServerEndPoint;
import almerix.lib.feed.api.PartitionKey;
import almerix.lib.feed.api.SportType;
import almerix.lib.sports.core.FSRepo;
import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.core.TTLConfig;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.IndexedSnapshot;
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

/**
 * Feed data in through the StreamCommandProcessor and out through the end-point groups of an EPGCache.
 */
public class SportsDispatchTest {
	private static final String STREAM = "Soccer_BookA_Live";
	private static final ObjectMapper om = new ObjectMapper();
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
	private final OutFactory.EPGFactory factory = new OutFactory.DefaultEPGFactory(executor, new SportsFeedMessageGroup());
	private StreamCommandProcessor scp;
	private EPGCache cache;

	@After
	public void stop() {
		executor.shutdownNow();
	}

	private void start(SportsFeedInConfig config) {
		scp = new StreamCommandProcessor(new FSRepo(config), config);
		cache = new EPGCache(factory, new FilterListenerImpl(executor), scp);
	}

	private static IDataFilter filter(String json) throws Exception {
		return om.readValue(json, GeneralDataFilter.class);
	}

	/**
	 * Builds one event's JSON in partition (BookA, oddType, Soccer); each record is tied to match
	 * m1 and this event. For example, event("e1", "Live", "r1") holds record r1.
	 */
	private static String event(String id, String oddType, String... records) {
		return "{\"id\":\"" + id + "\",\"eventState\":{\"partitionKey\":{\"source\":\"BookA\",\"oddType\":\"" + oddType
				+ "\",\"sportType\":\"Soccer\"}},\"records\":[" + Arrays.stream(records)
				.map(r -> "{\"id\":\"" + r + "\",\"matchId\":\"m1\",\"eventId\":\"" + id + "\"}").collect(Collectors.joining(",")) + "]}";
	}

	/**
	 * Wraps the events in a single match m1 on STREAM. With no events the match is empty and falls
	 * in the stream's partition.
	 */
	private void publish(String type, String... events) {
		scp.accept(STREAM, "{\"type\":\"" + type + "\",\"matches\":[{\"id\":\"m1\",\"events\":[" + String.join(",", events) + "]}]}");
	}

	/** Keeps "Type e1[r1] e2[]" for each message it gets. */
	static class Recorder implements IEndPointDispatcher {
		final String id;
		final List<String> got = Collections.synchronizedList(new ArrayList<>());
		final List<Outgoing> outs = Collections.synchronizedList(new ArrayList<>());

		Recorder(String id) {
			this.id = id;
		}

		@Override
		public String id() {
			return id;
		}

		@Override
		public String getStream() {
			return STREAM;
		}

		@Override
		public void dispatch(Outgoing out) {
			// The message type's simple class name without MessageClass, such as InsertOdd. Each
			// event then adds text like " e1[r1]", and replacing ", " makes records r1 and r2 read
			// [r1,r2].
			String line = out.msgType().getClass().getSimpleName().replace("MessageClass", "");
			if (out instanceof DeltaOutgoing) {
				for (Object m : ((DeltaOutgoing) out).delta().matches()) {
					line += ((almerix.lib.feed.api.IBetMatch) m).events().stream()
							.map(e -> " " + e.id() + e.records().stream().map(r -> r.id()).collect(Collectors.toList()))
							.collect(Collectors.joining());
				}
			}
			outs.add(out);
			got.add(line.replace(", ", ","));
		}

		/**
		 * Polls every 50 ms, at most 100 times (about 5 s), until count messages have arrived. It
		 * then waits 100 ms more so that any extra messages also show up in the result.
		 */
		List<String> await(int count) throws InterruptedException {
			for (int i = 0; i < 100 && got.size() < count; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(100);
			return new ArrayList<>(got);
		}
	}

	private Recorder add(IDataFilter filter, String id) {
		Recorder epd = new Recorder(id);
		// Per the asserts below, a null filter gives the relay group, and an equal filter gives
		// the group already made for it.
		cache.createEPG(filter, STREAM).addEPD(epd);
		return epd;
	}

	/**
	 * Two equal Live filters share one group and Today gets another, so three groups exist while
	 * getEPGs counts two. Destroying the relay, or a filtered group that still has an end point,
	 * leaves it in place; destroying the group after its last end point leaves removes it.
	 */
	@Test
	public void cacheKeepsTheRelayAndOneGroupPerFilter() throws Exception {
		start(new SportsFeedInConfig());
		Recorder all = add(null, "all");
		Recorder live = add(filter("{\"filterRules\":[{\"oddTypes\":[\"Live\"]}]}"), "live");
		Recorder liveToo = add(filter("{\"filterRules\":[{\"oddTypes\":[\"Live\"]}]}"), "liveToo");
		Recorder today = add(filter("{\"filterRules\":[{\"oddTypes\":[\"Today\"]}]}"), "today");
		IEndPointGroup liveGroup = cache.getEPG(live);
		assertSame(cache.getRelayEPG(), cache.getEPG(all));
		assertSame(liveGroup, cache.getEPG(liveToo));
		assertNotSame(liveGroup, cache.getEPG(today));
		assertEquals(2, cache.getEPGs().size());
		// An end point may sit in the relay and a filtered group at once, and getEPGs lists the
		// relay first.
		cache.getRelayEPG().addEPD(live);
		assertEquals(Arrays.asList(cache.getRelayEPG(), liveGroup), cache.getEPGs(live));

		cache.destroyEPG(cache.getRelayEPG());
		liveGroup.removeEPD(live);
		cache.destroyEPG(liveGroup);
		assertSame(liveGroup, cache.getEPG(liveToo));
		liveGroup.removeEPD(liveToo);
		cache.destroyEPG(liveGroup);
		assertEquals(1, cache.getEPGs().size());
		assertEquals(Collections.emptyList(), cache.getEPGs(liveToo));
		assertSame(cache.getRelayEPG(), cache.getEPG(all));
	}

	/**
	 * Three threads each create, join, leave and destroy the same Live group 20000 times. A fault
	 * is a group that lacks the end point right after addEPD, or any runtime exception, and the
	 * first fault stops all threads.
	 */
	@Test
	public void endPointsJoiningAndLeavingOneFilterAtOnceKeepTheirGroup() throws Exception {
		start(new SportsFeedInConfig());
		IDataFilter live = filter("{\"filterRules\":[{\"oddTypes\":[\"Live\"]}]}");
		List<Object> faults = Collections.synchronizedList(new ArrayList<>());
		List<Thread> threads = new ArrayList<>();
		for (String id : new String[] {"a", "b", "c"}) {
			threads.add(new Thread(() -> {
				Recorder epd = new Recorder(id);
				for (int i = 0; i < 20000 && faults.isEmpty(); i++) {
					try {
						IEndPointGroup group = cache.createEPG(live, STREAM);
						group.addEPD(epd);
						if (!group.hasEPD(STREAM, id)) {
							faults.add(id + " lost");
						}
						group.removeEPD(epd);
						cache.destroyEPG(group);
					} catch (RuntimeException e) {
						faults.add(e);
					}
				}
			}));
		}
		threads.forEach(Thread::start);
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(Collections.emptyList(), faults);
	}

	/**
	 * Event e2 is Soccer but Today, and the filtered group drops it, so both rules must pass. The
	 * UpdateOdd touches only Today and does not reach the filtered group. assertSame shows the
	 * status reaches the filtered group as the same object, not rebuilt.
	 */
	@Test
	public void relayGetsAllAndAFilteredGroupOnlyThePartitionsItsFilterPasses() throws Exception {
		start(new SportsFeedInConfig());
		Recorder all = add(null, "all");
		Recorder live = add(filter("{\"filterRules\":[{\"sportTypes\":[\"Soccer\"]},{\"oddTypes\":[\"Live\"]}]}"), "live");
		publish("InsertOdd", event("e1", "Live", "r1"), event("e2", "Today", "r2"));
		publish("UpdateOdd", event("e2", "Today", "r2"));
		Outgoing status = new DeltaOutgoing(SportsFeedMessageGroup.STATUS, new IndexedSnapshot(Collections.emptyList(),
				Collections.singletonList(IndexedSnapshot.streamKey(STREAM)), null), null);
		cache.getRelayEPG().process(STREAM, status);
		cache.getEPG(live).process(STREAM, status);
		assertEquals(Arrays.asList("InsertOdd e1[r1] e2[r2]", "UpdateOdd e2[r2]", "Status"), all.await(3));
		assertEquals(Arrays.asList("InsertOdd e1[r1]", "Status"), live.await(2));
		assertSame(status, live.outs.get(1));
	}

	/**
	 * r9 is dropped at the feed-in. The 200 updates that follow must reach the dispatcher in
	 * publish order, even though delivery runs on four threads.
	 */
	@Test
	public void excludedOddsAreDroppedAndAStreamKeepsItsOrder() throws Exception {
		SportsFeedInConfig config = new SportsFeedInConfig();
		config.setExcludeRateId(Arrays.asList("r9"));
		start(config);
		Recorder all = add(null, "all");
		publish("InsertOdd", event("e1", "Live", "r1", "r9"));
		for (int i = 0; i < 200; i++) {
			publish("UpdateOdd", event("e" + i, "Live", "x" + i));
		}
		List<String> got = all.await(201);
		assertEquals("InsertOdd e1[r1]", got.get(0));
		for (int i = 0; i < 200; i++) {
			assertEquals("UpdateOdd e" + i + "[x" + i + "]", got.get(i + 1));
		}
	}

	/**
	 * The group comes from the factory and is not registered, so await(0) shows nothing.
	 * Registration then delivers the earlier Reset ahead of the InsertMatch, and an event without
	 * records reads e1[]. After deregistering, DeleteMatch never arrives, so await(3) runs out its
	 * time and returns two.
	 */
	@Test
	public void processingWaitsForTheGroupToBeInitialized() throws Exception {
		start(new SportsFeedInConfig());
		IEndPointGroup group = factory.createREPG();
		Recorder epd = new Recorder("late");
		group.addEPD(epd);
		group.process(STREAM, new DeltaOutgoing(SportsFeedMessageGroup.RESET, new IndexedSnapshot(Collections.emptyList(),
				Collections.singletonList(IndexedSnapshot.streamKey(STREAM)), null), null));
		assertEquals(Collections.emptyList(), epd.await(0));
		scp.registerEPG(group);
		publish("InsertMatch", event("e1", "Live"));
		assertEquals(Arrays.asList("Reset", "InsertMatch e1[]"), epd.await(2));
		scp.deregisterEPG(group);
		publish("DeleteMatch");
		assertEquals(2, epd.await(3).size());
	}

	/**
	 * Live partitions expire after 300 ms without data, so the first insert is followed by a
	 * DeleteMatch. before connected no later than the removal and gets the state after the
	 * restore, e1 with r1 and r2. after connected later and gets only the delta, e1 with r2.
	 */
	@Test
	public void ttlDeletesASilentPartitionAndRestoresItByConnectedTime() throws Exception {
		SportsFeedInConfig config = new SportsFeedInConfig();
		TTLConfig ttl = new TTLConfig();
		ttl.setEnableTtl(true);
		ttl.setLivettl(300);
		config.setTtlConfig(ttl);
		start(config);
		Recorder before = add(null, "before");
		cache.getRelayEPG().setEpdConnectedTime(before, System.currentTimeMillis());
		publish("InsertOdd", event("e1", "Live", "r1"));
		assertEquals(Arrays.asList("InsertOdd e1[r1]", "DeleteMatch e1[r1]"), before.await(2));
		Recorder after = add(null, "after");
		cache.getRelayEPG().setEpdConnectedTime(after, System.currentTimeMillis());
		publish("InsertOdd", event("e1", "Live", "r2"));
		assertEquals("TTLRestore e1[r1,r2]", before.await(3).get(2));
		assertEquals(Arrays.asList("TTLRestore e1[r2]"), after.await(1));
	}

	/**
	 * The user's own config filter comes first in the merged filter, and together the rules accept
	 * Soccer Live but reject Tennis Live. A config filter that is not JSON, or an end point given
	 * as a lambda, returns the given filter itself.
	 */
	@Test
	public void userFilterIsMergedFirstAndAnUnreadableConfigGivesTheFilter() throws Exception {
		IDataFilter given = filter("{\"filterRules\":[{\"oddTypes\":[\"Live\"]}]}");
		ServerEndPoint user = new ServerEndPoint("user");
		SoccerFeedUserConfig config = new SoccerFeedUserConfig();
		config.setFilters("{\"filterRules\":[{\"sportTypes\":[\"Soccer\"]}]}");
		user.setData("config", config);
		IDataFilter merged = FilterUtil.mergeGeneralDataFilter(user, given, LoggerFactory.getLogger(getClass()));
		assertEquals(filter("{\"filterRules\":[{\"sportTypes\":[\"Soccer\"]},{\"oddTypes\":[\"Live\"]}]}"), merged);
		assertTrue(merged.accept(new PartitionKey("BookA", "Live", new SportType("Soccer"))));
		assertTrue(!merged.accept(new PartitionKey("BookA", "Live", new SportType("Tennis"))));

		config.setFilters("{not json");
		assertSame(given, FilterUtil.mergeGeneralDataFilter(user, given, LoggerFactory.getLogger(getClass())));
		assertSame(given, FilterUtil.mergeGeneralDataFilter(() -> "plain", given, LoggerFactory.getLogger(getClass())));
	}

	/**
	 * The log is expected on System.out, which is swapped for a buffer and restored in finally
	 * even if a step fails. Records show as m1_e1_r1, events as m1_e1, and group and dispatcher
	 * changes as ADD lines.
	 */
	@Test
	public void debugLogShowsFeedOutAndGroupChanges() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			start(new SportsFeedInConfig());
			Recorder live = add(filter("{\"filterRules\":[{\"oddTypes\":[\"Live\"]}]}"), "live");
			publish("InsertOdd", event("e1", "Live", "r1"));
			publish("UpdateEvent", event("e1", "Live"));
			publish("DeleteMatch");
			live.await(3);
		} finally {
			System.setOut(out);
		}
		String text = log.toString();
		assertTrue(text, text.contains("FeedOut - almerix.lib.sports.dispatch.RelayEPG"));
		assertTrue(text, text.contains("InsertOdd [Soccer_BookA_Live] m1_e1_r1:[]"));
		assertTrue(text, text.contains("UpdateEvent [Soccer_BookA_Live] m1_e1:[]"));
		assertTrue(text, text.contains("DeleteMatch [Soccer_BookA_Live] m1"));
		assertTrue(text, text.contains("ADD EndPointGroup almerix.lib.sports.dispatch.FilteredEPG"));
		assertTrue(text, text.contains("ADD EndPointDispatcher"));
	}
}

/*
 * Checks the feed wrapper end to end: start writes a config file whose uri points at a loopback
 * ServerSocket, builds the server through ServerModule and accepts its upstream connection; feed
 * then writes JSON lines upstream and client reads what gets relayed. The static block runs before
 * any injector, since ClientHandler reads port when it binds. One test drives ClientSubscriberImpl
 * and DeltaEventPublisherImpl directly instead.
 */
package almerix.service.feedwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;

import rx.exceptions.MissingBackpressureException;

import almerix.lib.sports.client.PushDelta;
import almerix.service.feedwrapper.server.Client;
import almerix.service.feedwrapper.server.ClientSubscriberImpl;
import almerix.service.feedwrapper.server.DeltaEventPublisherImpl;
import almerix.service.feedwrapper.server.ServerModule;
import almerix.service.feedwrapper.server.netty.ClientHandler;

/**
 * The feed wrapper through its Guice wiring, between a loopback upstream and loopback clients.
 */
public class FeedWrapperTest {
	static {
		System.setProperty("limit", "20");
		// Port 0 lets every server started here bind a free port, which start reads back from
		// ClientHandler.
		System.setProperty("port", "0");
	}

	private OutputStream upstream;
	private int port;

	private void start(String config) throws Exception {
		ServerSocket feed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Path file = Files.createTempFile("libSportConfig", ".json");
		Files.write(file, ("{\"uri\":\"127.0.0.1:" + feed.getLocalPort() + "\"," + config + "}").getBytes(StandardCharsets.UTF_8));
		System.setProperty("ConfigurationFile", file.toString());
		port = Guice.createInjector(new ServerModule()).getInstance(ClientHandler.class).getPort();
		upstream = feed.accept().getOutputStream();
		feed.close();
	}

	private void feed(String stream, String type, String body) throws Exception {
		// For example Refresh on Soccer_BookA_Live gives
		// {"stream":"Soccer_BookA_Live","type":"Refresh","keys":[]}.
		upstream.write(("{\"stream\":\"" + stream + "\",\"type\":\"" + type + "\"," + body + "}\n").getBytes(StandardCharsets.UTF_8));
		upstream.flush();
	}

	/**
	 * One match m1 with one event e1 in the Soccer/BookA/Live partition; each record gets matchId
	 * and eventId appended.
	 */
	private static String match(String... records) {
		return "\"matches\":[{\"id\":\"m1\",\"events\":[{\"id\":\"e1\",\"eventState\":{\"partitionKey\":"
				+ "{\"source\":\"BookA\",\"oddType\":\"Live\",\"sportType\":\"Soccer\"}},\"records\":["
				+ Arrays.stream(records).map(r -> "{" + r + ",\"matchId\":\"m1\",\"eventId\":\"e1\"}").collect(Collectors.joining(",")) + "]}]}]";
	}

	private BufferedReader client() throws Exception {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
		socket.setSoTimeout(5000);
		// The pause lets the server subscribe the connection before any feed line arrives.
		Thread.sleep(300);
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
	}

	/**
	 * Feeds one Refresh per stream, then a DeleteMatch of match end on Soccer_BookA_Live, which
	 * every config used here passes, and returns the lines before that marker.
	 */
	private List<String> relayedOf(String config, String... streams) throws Exception {
		start(config);
		BufferedReader client = client();
		for (String stream : streams) {
			feed(stream, "Refresh", "\"keys\":[]");
		}
		feed("Soccer_BookA_Live", "DeleteMatch", "\"matches\":[{\"id\":\"end\"}]");
		List<String> got = new ArrayList<>();
		// A line that never comes fails the read after the 5-second socket timeout.
		for (String line = client.readLine(); !line.contains("end"); line = client.readLine()) {
			got.add(line);
		}
		return got;
	}

	@Test
	public void clientGetsTheMatchingStreamsAsJsonLinesWithoutExcludedOdds() throws Exception {
		start("\"sportFilter\":[\"Soccer\"],\"oddTypeFilter\":[\"Live\"],\"excludeRateId\":[\"r9\"]");
		BufferedReader client = client();
		// excludeRateId drops r9, so only r1 reaches the client.
		feed("Soccer_BookA_Live", "InsertOdd", match("\"id\":\"r1\",\"rates\":[1.5]", "\"id\":\"r9\""));
		// Tennis fails sportFilter and Today fails oddTypeFilter, so the next line after the
		// InsertOdd is the Reset.
		feed("Tennis_BookA_Live", "InsertMatch", match());
		feed("Soccer_BookA_Today", "InsertMatch", match());
		feed("Soccer_BookA_Live", "Reset", "\"keys\":[{\"source\":\"BookA\",\"oddType\":\"Live\",\"sportType\":\"Soccer\"}]");
		assertEquals("{\"type\":\"InsertOdd\",\"data\":[{\"id\":\"r1\",\"rates\":[1.5],\"source\":null,\"matchId\":\"m1\",\"eventId\":\"e1\"}]}",
				client.readLine());
		assertEquals("{\"type\":\"Reset\",\"data\":[{\"source\":\"BookA\",\"oddType\":\"Live\",\"sportType\":\"Soccer\"}]}", client.readLine());
	}

	@Test
	public void streamPatternsOfNoOneAndSeveralFilters() throws Exception {
		// A null sportFilter passes all three streams, even x.
		assertEquals(3, relayedOf("\"sportFilter\":null", "Tennis_BookB_Early", "Basketball_BookC_Live", "x").size());
		assertEquals(1, relayedOf("\"sportFilter\":[\"Soccer\"],\"bookFilter\":[\"BookA\"],\"oddTypeFilter\":[\"Live\"]",
				"Soccer_BookA_Live", "Soccer_BookB_Live", "Soccer_BookA_Today", "Tennis_BookA_Live").size());
		// The empty oddTypeFilter restricts nothing: the Tennis/BookB and Soccer/BookA streams
		// pass, BookC and Basketball don't.
		assertEquals(2, relayedOf("\"sportFilter\":[\"Soccer\",\"Tennis\"],\"bookFilter\":[\"BookA\",\"BookB\"],\"oddTypeFilter\":[]",
				"Tennis_BookB_Early", "Soccer_BookA_Live", "Soccer_BookC_Live", "Basketball_BookA_Live").size());
	}

	@Test
	public void ttlDeletesASilentPartitionAndItsNextDataComesAsAnInsert() throws Exception {
		start("\"ttlConfig\":{\"enableTtl\":true,\"livettl\":300}");
		BufferedReader client = client();
		feed("Soccer_BookA_Live", "InsertOdd", match("\"id\":\"r1\""));
		assertTrue(client.readLine().startsWith("{\"type\":\"InsertOdd\""));
		// With livettl 300 the partition, silent after the insert, is deleted before the next feed
		// line.
		assertTrue(client.readLine().startsWith("{\"type\":\"DeleteMatch\",\"data\":[{\"id\":\"m1\""));
		feed("Soccer_BookA_Live", "UpdateOdd", match("\"id\":\"r2\""));
		String restored = client.readLine();
		// The first data after the deletion comes back as an InsertMatch holding both r1 and r2.
		assertTrue(restored, restored.startsWith("{\"type\":\"InsertMatch\",\"data\":[{\"id\":\"m1\",\"events\":[{\"id\":\"e1\""));
		assertTrue(restored, restored.contains("\"r1\"") && restored.contains("\"r2\""));
	}

	@Test
	public void aBurstWaitsInTheBufferForABusyClientAndAFailedStreamDisconnectsIt() throws Exception {
		// Holds every send until all 500 publishes are done, so they pile up in the subscriber.
		CountDownLatch published = new CountDownLatch(1);
		List<String> got = new CopyOnWriteArrayList<>();
		ClientSubscriberImpl subscriber = new ClientSubscriberImpl(null, new Client() {
			public String getId() {
				return "c1";
			}

			public boolean isConnected() {
				return true;
			}

			public CompletionStage<Boolean> send(PushDelta<?> message) {
				try {
					published.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				got.add("sent");
				return CompletableFuture.completedFuture(true);
			}

			public void disconnect() {
				got.add("disconnected");
			}
		});
		DeltaEventPublisherImpl publisher = new DeltaEventPublisherImpl();
		publisher.subscribe(subscriber);
		for (int i = 0; i < 500; i++) {
			publisher.onRefresh(Collections.emptyList());
		}
		published.countDown();
		// Polls at most 100 times 50 ms, five seconds, for all 500 sends or a disconnect.
		for (int wait = 0; wait < 100 && got.size() < 500 && !got.contains("disconnected"); wait++) {
			Thread.sleep(50);
		}
		// All 500 sends and no disconnect: the burst was held, not dropped.
		assertEquals(Collections.nCopies(500, "sent"), got);
		// An error reaching the subscriber disconnects the client.
		subscriber.onError(new MissingBackpressureException());
		assertEquals("disconnected", got.get(500));
	}

	@Test
	public void aClientThatFallsBehindIsDisconnected() throws Exception {
		// An empty sportFilter restricts nothing, so every update goes to both clients.
		start("\"sportFilter\":[]");
		Socket slow = new Socket();
		// Set before connect so the small window applies; this socket isn't read until the end.
		slow.setReceiveBufferSize(4096);
		slow.connect(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		BufferedReader reader = client();
		// 8000 copies of 1.5 joined by commas make every line about 32 KB, some 12.8 MB over 400
		// lines.
		String rates = "\"rates\":[" + String.join(",", Collections.nCopies(8000, "1.5")) + "]";
		for (int i = 0; i < 400; i++) {
			feed("Soccer_BookA_Live", "UpdateOdd", match("\"id\":\"r" + i + "\"," + rates));
			reader.readLine();
		}
		slow.setSoTimeout(5000);
		BufferedReader behind = new BufferedReader(new InputStreamReader(slow.getInputStream(), StandardCharsets.UTF_8));
		int lines = 0;
		// Ends when the server closes the connection.
		while (behind.readLine() != null) {
			lines++;
		}
		// Fewer than 400 lines means the lagging client lost updates before being cut off.
		assertTrue("got " + lines, lines < 400);
		assertNull(behind.readLine());
	}
}

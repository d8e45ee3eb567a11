package almerix.lib.delivery.module.subscriber;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's feed network and stream finder: binds one subscriber that, for each
 * scope, connects to the scope's uri (host:port on this machine), reads one JSON feed message a line
 * and hands (its "stream", the line) to the listeners bound in LISTENER when the stream name fully
 * matches one of the scope's discovery patterns. It connects again a second after the upstream
 * closes or can't be reached.
 */
public class StandAloneSubscriberModule extends AbstractModule {
	public static final TypeLiteral<BiConsumer<String, String>> LISTENER = new TypeLiteral<BiConsumer<String, String>>() {
	};

	private final SubscriberConfig config;

	public StandAloneSubscriberModule(SubscriberConfig config) {
		this.config = config;
	}

	@Override
	protected void configure() {
		Multibinder.newSetBinder(binder(), LISTENER);
		bind(SubscriberConfig.class).toInstance(config);
		bind(Subscriber.class).asEagerSingleton();
	}

	static class Subscriber {
		private static Logger log = LoggerFactory.getLogger(Subscriber.class);
		private static final ObjectMapper om = new ObjectMapper();

		@Inject
		Subscriber(SubscriberConfig config, Set<BiConsumer<String, String>> listeners) {
			config.getScopes().forEach((scope, scoped) -> {
				List<Pattern> patterns = scoped.getDiscoveryStreams().values().stream().flatMap(List::stream)
						.map(Pattern::compile).collect(Collectors.toList());
				Thread reader = new Thread(() -> read(scoped.getSfConfig().getUri(), patterns, listeners), "subscriber-" + scope);
				reader.setDaemon(true);
				reader.start();
			});
		}

		private void read(String uri, List<Pattern> patterns, Set<BiConsumer<String, String>> listeners) {
			String[] hostPort = uri.split(":");
			while (true) {
				try (Socket socket = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
					log.info("Connected to the feed at {}", uri);
					String next;
					while ((next = in.readLine()) != null) {
						String line = next;
						if (line.trim().isEmpty()) {
							continue;
						}
						try {
							String stream = om.readTree(line).path("stream").asText();
							if (patterns.stream().anyMatch(p -> p.matcher(stream).matches())) {
								listeners.forEach(l -> l.accept(stream, line));
							}
						} catch (Exception ex) {
							log.error("Cannot read feed line {}", line, ex);
						}
					}
					log.info("The feed at {} closed", uri);
				} catch (Exception ex) {
					log.debug("Cannot read the feed at {}: {}", uri, ex.toString());
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}

/*
 * Guice module that wires the feed wrapper server. It reads SportsConfig from a JSON file and
 * derives the subscriber and sports client configs from it, then installs their modules. It also
 * binds the assisted factory for ClientSubscriber, an eager ClientHandler, a named await limit and
 * the JSON codec. The subscriber's discovery stream is one regular expression built from the
 * sport, book and odd type filters, joined by underscores. TTL defaults apply only when the config
 * has no TTL section.
 */
package almerix.service.feedwrapper.server;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Names;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import almerix.lib.delivery.api.SslConfig;
import almerix.lib.delivery.module.subscriber.ScopedSubscriberConfig;
import almerix.lib.delivery.module.subscriber.StandAloneSubscriberModule;
import almerix.lib.delivery.module.subscriber.SubscriberConfig;
import almerix.lib.sports.client.SportsConfig;
import almerix.lib.sports.core.TTLConfig;
import almerix.lib.sports.receive.SportsFeedInConfig;
import almerix.lib.streamfinder.StreamfinderConfig;
import almerix.service.feedwrapper.server.netty.ClientHandler;
import almerix.service.feedwrapper.server.protocol.JsonCodecModule;
import almerix.utility.JacksonConfig;
import almerix.utility.JacksonConfigFormat;

public class ServerModule extends AbstractModule {
	// ==========================================Member
	protected static final String defaultFileName = System.getProperty("config", "libSportConfig.json");
	protected static final String systemVar = "ConfigurationFile";
	/**
	 * Kept as a string and parsed in configure with Integer.valueOf, so a non-numeric limit
	 * property makes module configuration fail with NumberFormatException.
	 */
	protected static final String awaitMessageLimited = System.getProperty("limit", "3000");

	@Override
	protected void configure() {

		// read config file
		SportsConfig config = JacksonConfig.readConfig(defaultFileName, systemVar, SportsConfig.class,
				JacksonConfigFormat.JSON);

		// Assisted injection: callers of ClientSubscriberFactory pass the Client, and Guice
		// supplies the SportsConnector for ClientSubscriberImpl.
		install(new FactoryModuleBuilder().implement(ClientSubscriber.class, ClientSubscriberImpl.class)
				.build(ClientSubscriberFactory.class));

		// initialize the subscriber module with full set of configured stream
		SubscriberConfig subConfig = scopeSubscriberConfig(config);
		StandAloneSubscriberModule subscriberModule = new StandAloneSubscriberModule(subConfig);

		almerix.lib.sports.module.Module.Client clientModule = new almerix.lib.sports.module.Module.Client(
				sportsFeedInConfig(config));
		install(subscriberModule);
		install(clientModule);

		bindConstant().annotatedWith(Names.named("awaitLimited")).to(Integer.valueOf(awaitMessageLimited));
		bind(ClientHandler.class).asEagerSingleton();
		install(new JsonCodecModule());
	}
	
	/**
	 * Builds a single pattern from three filters. For sports, null or empty gives .*, one entry is
	 * appended alone, and several become an alternation group. Books and odd types work the same
	 * way but are each prefixed with an underscore. Example: sports [a, b], books [x], odd types
	 * null gives (a|b)_x.* ; with books empty instead, it gives (a|b).*
	 */
	private List<String> constructStream(SportsConfig config) {
		StringBuilder constructStream = new StringBuilder();

		if (config.getSportFilter() != null) {
			if (config.getSportFilter().isEmpty()) {
				constructStream.append(".*");
			} else {
				int count = 0;
				for (String sport : config.getSportFilter()) {
					if (config.getSportFilter().size() > 1 && count == 0) {
						constructStream.append("(" + sport + "|");
					}
					if (config.getSportFilter().size() > 1 && count + 1 < config.getSportFilter().size() && count > 0) {
						constructStream.append(sport + "|");
					}
					if (config.getSportFilter().size() == 1) {
						constructStream.append(sport);
					}
					if (config.getSportFilter().size() > 1 && count + 1 == config.getSportFilter().size()) {
						constructStream.append(sport + ")");
					}
					count++;
				}
			}
		} else {
			constructStream.append(".*");
		}

		// An empty or missing book filter appends .* only after a non-empty sport filter, since
		// otherwise the string already is .* ; the odd type section below follows the same rule,
		// keyed on books.
		if (config.getBookFilter() != null) {
			if (config.getBookFilter().isEmpty()) {
				if (config.getSportFilter() != null && !config.getSportFilter().isEmpty()) {
					constructStream.append(".*");
				}
			} else {
				int count = 0;
				for (String sportBook : config.getBookFilter()) {
					if (config.getBookFilter().size() > 1 && count == 0) {
						constructStream.append("_(" + sportBook + "|");
					}
					if (config.getBookFilter().size() > 1 && count + 1 < config.getBookFilter().size() && count > 0) {
						constructStream.append(sportBook + "|");
					}
					if (config.getBookFilter().size() == 1) {
						constructStream.append("_" + sportBook);
					}
					if (config.getBookFilter().size() > 1 && count + 1 == config.getBookFilter().size()) {
						constructStream.append(sportBook + ")");
					}
					count++;
				}
			}
		} else {
			if (config.getSportFilter() != null && !config.getSportFilter().isEmpty()) {
				constructStream.append(".*");
			}
		}

		if (config.getOddTypeFilter() != null) {
			if (config.getOddTypeFilter().isEmpty()) {
				if (config.getBookFilter() != null && !config.getBookFilter().isEmpty()) {
					constructStream.append(".*");
				}
			} else {
				int count = 0;
				for (String oddType : config.getOddTypeFilter()) {
					if (config.getOddTypeFilter().size() > 1 && count == 0) {
						constructStream.append("_(" + oddType + "|");
					}
					if (config.getOddTypeFilter().size() > 1 && count + 1 < config.getOddTypeFilter().size() && count > 0) {
						constructStream.append(oddType + "|");
					}
					if (config.getOddTypeFilter().size() == 1) {
						constructStream.append("_" + oddType);
					}
					if (config.getOddTypeFilter().size() > 1 && count + 1 == config.getOddTypeFilter().size()) {
						constructStream.append(oddType + ")");
					}
					count++;
				}
			}
		} else {
			if (config.getBookFilter() != null && !config.getBookFilter().isEmpty()) {
				constructStream.append(".*");
			}
		}

		return Arrays.asList(constructStream.toString());
	}
	
	private SubscriberConfig scopeSubscriberConfig(SportsConfig config) {
		SubscriberConfig subConfig = new SubscriberConfig();
		ScopedSubscriberConfig scopeConfig = new ScopedSubscriberConfig();

		// set up keys
		StreamfinderConfig sfConf = new StreamfinderConfig(config.getUsername(), config.getPassword(),
				config.getUri(), "");

		List<String> streamList = constructStream(config);
		// set up stream list. if unspecified, listen to everything;
		if (streamList == null) {
			streamList = Arrays.asList(".*");
		}
		
		Map<String, List<String>> discMap = new HashMap<>();
		discMap.put("70", streamList);
		scopeConfig.setDiscoveryStreams(discMap);
		scopeConfig.setSfConfig(sfConf);
		// Auth data renewal interval of 30000 ms, that is 30 seconds.
		subConfig.setAuthDataRenewIntervalMs(30000);

		Map<String, ScopedSubscriberConfig> scopeMap = new HashMap<>();
		// A blank or missing scope falls back to the scope name unity; the same
		// ScopedSubscriberConfig is used either way.
		if (config.getScope() != null && !config.getScope().isEmpty()) {
			scopeMap.put(config.getScope(), scopeConfig);
		} else {
			scopeMap.put("unity", scopeConfig);
		}
		subConfig.setScopes(scopeMap);
		SslConfig sslConfig = new SslConfig();
		sslConfig.setEnableSelfSignedCert(false);
		subConfig.setSslConfig(sslConfig);
		return subConfig;
	}
	
	private SportsFeedInConfig sportsFeedInConfig(SportsConfig config) {
		SportsFeedInConfig sportsConfig = new SportsFeedInConfig();
		TTLConfig ttlConfigJson = new TTLConfig();
		// A TTL section in the config is used as is; otherwise TTL is enabled with early 30000,
		// live 5000 and today 15000.
		if (config.getTtlConfig() != null) {
			ttlConfigJson = config.getTtlConfig();
		} else {
			ttlConfigJson.setEnableTtl(true);
			ttlConfigJson.setEarlyttl(30000);
			ttlConfigJson.setLivettl(5000);
			ttlConfigJson.setTodayttl(15000);
		}
		sportsConfig.setTtlConfig(ttlConfigJson);
		sportsConfig.setExcludeRateId(config.getExcludeRateId());
		return sportsConfig;
	}

}

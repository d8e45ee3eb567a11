package almerix.service.feedwrapper;

import com.google.inject.Guice;

import almerix.service.feedwrapper.server.ServerModule;

/**
 * Starts the feed wrapper: reads libSportConfig.json (-Dconfig=..., or the ConfigurationFile
 * property), takes the feed from its uri and relays it to the clients on 127.0.0.1 at -Dport
 * (9100), until stopped.
 */
public class FeedWrapper {
	public static void main(String[] args) throws InterruptedException {
		Guice.createInjector(new ServerModule());
		Thread.currentThread().join();
	}
}

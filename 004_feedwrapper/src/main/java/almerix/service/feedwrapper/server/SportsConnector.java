/*
 * Holds the single SportsFeedClient Guice injects and passes handler registrations straight to it;
 * as a singleton it makes every handler registered through it share that one client.
 */
package almerix.service.feedwrapper.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import almerix.lib.sports.client.SportsFeedClient;
import almerix.lib.sports.client.SportsFeedHandler;

/**
 * The one connection of the server to the sports library's client side.
 */
@Singleton
public class SportsConnector {
	private final SportsFeedClient client;

	@Inject
	public SportsConnector(SportsFeedClient client) {
		this.client = client;
	}

	public void registerHandler(SportsFeedHandler handler) {
		client.registerHandler(handler);
	}

	public void deregisterHandler(SportsFeedHandler handler) {
		client.deregisterHandler(handler);
	}
}

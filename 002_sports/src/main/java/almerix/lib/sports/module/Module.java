package almerix.lib.sports.module;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import almerix.lib.delivery.module.subscriber.StandAloneSubscriberModule;
import almerix.lib.sports.client.SportsFeedClient;
import almerix.lib.sports.receive.SportsFeedInConfig;
import almerix.lib.sports.receive.StreamCommandProcessor;

/**
 * Guice modules of the library.
 */
public class Module {

	/**
	 * The feed-in (the StreamCommandProcessor listening to the subscriber, the FSRepo) and the client
	 * side that pushes its data to the registered handlers.
	 */
	public static class Client extends AbstractModule {
		private final SportsFeedInConfig config;

		public Client(SportsFeedInConfig config) {
			this.config = config;
		}

		@Override
		protected void configure() {
			bind(SportsFeedInConfig.class).toInstance(config);
			Multibinder.newSetBinder(binder(), StandAloneSubscriberModule.LISTENER).addBinding().to(StreamCommandProcessor.class);
			bind(SportsFeedClient.class).asEagerSingleton();
		}
	}
}

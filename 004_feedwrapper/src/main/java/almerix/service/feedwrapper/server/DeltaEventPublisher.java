package almerix.service.feedwrapper.server;

import almerix.lib.sports.client.SportsFeedHandler;

import rx.Subscription;

/**
 * Publishes the feed's deltas to the client subscribers.
 */
public interface DeltaEventPublisher extends SportsFeedHandler {
	Subscription subscribe(ClientSubscriber handler);

	void unsubscribe(Subscription subscription);
}

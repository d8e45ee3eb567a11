package almerix.service.feedwrapper.server;

import almerix.lib.sports.client.PushDelta;

import rx.Observer;

/**
 * Observes the deltas for one connected client.
 */
public interface ClientSubscriber extends Observer<PushDelta<?>> {
	void clientSubscribed();

	void clientUnsubscribed(Throwable cause);

	Client getClient();
}

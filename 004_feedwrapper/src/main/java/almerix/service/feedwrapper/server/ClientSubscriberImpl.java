/*
 * Connects one client to the delta stream. clientSubscribed creates a private publisher,
 * subscribes this object to it, and registers the publisher with the sports connector, so feed
 * deltas reach onNext. onNext forwards each delta to the client asynchronously and tears
 * everything down when a send reports false or throws; onError does the same. subscription and
 * feedHandler are set only in clientSubscribed, so the teardown paths deregister nothing if it
 * never ran.
 */
package almerix.service.feedwrapper.server;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import almerix.lib.sports.client.PushDelta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;

public class ClientSubscriberImpl implements ClientSubscriber {
	protected static Logger log = LoggerFactory.getLogger(ClientSubscriber.class);

	/**
	 * Volatile so that the null written by clientUnsubscribed is seen by onNext, which runs on the
	 * publisher's io scheduler threads.
	 */
	private volatile Client client;
	private Subscription subscription;
	private DeltaEventPublisherImpl feedHandler;
	private SportsConnector feed;

	@AssistedInject
	public ClientSubscriberImpl(SportsConnector feed, @Assisted Client client) {
		this.client = client;
		this.feed = feed;
	}
	
	@Override
	public void clientSubscribed() {
		log.info("CLIENT SUBSCRIBED: {}", client.getId());

		feedHandler = new DeltaEventPublisherImpl();
		subscription = feedHandler.subscribe(this);
		feed.registerHandler(feedHandler);
	}

	@Override
	public void clientUnsubscribed(Throwable cause) {
		log.info("CLIENT UNSUBSCRIBED: {}", client.getId());
		
		if (subscription != null) {
			feedHandler.unsubscribe(subscription);
			feed.deregisterHandler(feedHandler);
		}
		client.disconnect();
		client = null;
	}

	@Override
	public Client getClient() {
		return client;
	}

	@Override
	public void onCompleted() {
		// NA
	}

	@Override
	public void onError(Throwable e) {
		log.error("Stream of messages to the client failed. Closing connection now.", e);
		disconnect();
	}

	@Override
	public void onNext(PushDelta<?> message) {
		if (client == null) {
			log.info("CLIENT UNSUBSCRIBED");
			return;
		}
		// Captured once so the async callbacks can still log the id after client has been set to
		// null.
		String clientId = client.getId();
		log.debug("Sending to client {} Messages: {}", client.getId(), message);
		if (!client.isConnected()) {
			log.info("CLIENT DISCONNECTED: {} / Messages: {}", client.getId(), message);
			return;
		}
		client.send(message).thenAccept(sendResult -> {
			if (!sendResult) {
				log.info("CLIENT:{} Cannot send message {} to client. Closing connection now.", clientId, message);
				disconnect();
			} else {
				log.debug("CLIENT:{} sent message {} to consumer.",clientId, message);
			}
		}).exceptionally(e -> {
			log.error("CLIENT: {} Cannot send message {} to client. Closing connection now.",clientId, message, e);
			disconnect();
			return null;
		});
	}
	
	private void disconnect() {
		if (subscription != null) {
			feedHandler.unsubscribe(subscription);
			feed.deregisterHandler(feedHandler);
		}
		// Read into a local once, so a concurrent null from clientUnsubscribed between the check
		// and the call cannot cause a null dereference.
		Client client = this.client;
		if (client != null) {
			client.disconnect();
		}
	}

}

package almerix.service.feedwrapper.server;

/**
 * Makes the subscriber of a client (Guice assisted injection).
 */
public interface ClientSubscriberFactory {
	ClientSubscriber create(Client client);
}

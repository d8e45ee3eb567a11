package almerix.service.feedwrapper.server;

import java.util.concurrent.CompletionStage;

import almerix.lib.sports.client.PushDelta;

/**
 * A connected client; send completes with false when the message can't go to it.
 */
public interface Client {
	String getId();

	boolean isConnected();

	CompletionStage<Boolean> send(PushDelta<?> message);

	void disconnect();
}

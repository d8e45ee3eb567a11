package almerix.lib.sports.datastructure;

import almerix.lib.delivery.api.messages.IMessageClass;

/**
 * A message going out of the feed-in to the end-point groups and clients.
 */
public interface Outgoing {
	IMessageClass msgType();
}

package almerix.lib.sports.dispatch;

import java.util.Collection;

import almerix.lib.sports.datastructure.Outgoing;

/**
 * A message of a stream waiting in a group's queue; generate tells what one dispatcher gets of it.
 */
public interface IDispatchableWrapper {
	String getStream();

	Collection<Outgoing> generate(IEndPointDispatcher epd);
}

package almerix.lib.sports.dispatch;

import almerix.lib.sports.datastructure.Outgoing;

/**
 * An end point's receiver of one stream; the library's caller implements it.
 */
public interface IEndPointDispatcher {
	String id();

	String getStream();

	void dispatch(Outgoing out);
}

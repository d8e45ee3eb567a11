package almerix.lib.sports.core;

import almerix.lib.sports.datastructure.Outgoing;

/**
 * Gets what the FSRepo publishes for a stream.
 */
public interface ISnapshotHandler {
	void process(String stream, Outgoing snapshot);
}

package almerix.lib.sports.datastructure;

import almerix.lib.delivery.api.messages.IMessageClass;

/**
 * A change of a stream's data: the delta as it came, and the state of its partitions after it
 * (null until the FSRepo has applied it).
 */
public class DeltaOutgoing implements Outgoing {
	private final IMessageClass msgType;
	private final IndexedSnapshot delta;
	private final IndexedSnapshot after;

	public DeltaOutgoing(IMessageClass msgType, IndexedSnapshot delta, IndexedSnapshot after) {
		this.msgType = msgType;
		this.delta = delta;
		this.after = after;
	}

	@Override
	public IMessageClass msgType() {
		return msgType;
	}

	public IndexedSnapshot delta() {
		return delta;
	}

	public IndexedSnapshot after() {
		return after;
	}
}

package almerix.lib.sports.dispatch;

import java.util.Collection;

import almerix.lib.sports.datastructure.IndexedSnapshot;
import almerix.lib.sports.datastructure.Outgoing;

/**
 * The first data of a partition that the TTL had removed: a dispatcher that was connected at the
 * removal gets the state after it, any other the delta.
 */
public class TTLSnapshotWrapper implements IDispatchableWrapper {
	private final IndexedSnapshot after;
	private final IndexedSnapshot delta;
	private final IEndPointGroup epg;
	private final String stream;
	private final long ttlRemovedTime;

	public TTLSnapshotWrapper(IndexedSnapshot after, IndexedSnapshot delta, IEndPointGroup epg, String stream, long ttlRemovedTime) {
		this.after = after;
		this.delta = delta;
		this.epg = epg;
		this.stream = stream;
		this.ttlRemovedTime = ttlRemovedTime;
	}

	public IndexedSnapshot getAfter() {
		return after;
	}

	public IndexedSnapshot getDelta() {
		return delta;
	}

	@Override
	public String getStream() {
		return stream;
	}

	@Override
	public Collection<Outgoing> generate(IEndPointDispatcher epd) {
		return epg.generate(this, epg.getEpdConnectedTime(epd) <= ttlRemovedTime);
	}
}

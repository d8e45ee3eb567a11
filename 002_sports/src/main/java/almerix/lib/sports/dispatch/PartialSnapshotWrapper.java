/*
 * Holds one data change until its group builds what goes out. generate passes this to the group,
 * and Java picks the overload by the static type, so each subclass overrides generate to reach its
 * own overload.
 */
package almerix.lib.sports.dispatch;

import java.util.Collection;

import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.Outgoing;

/**
 * A data change; its group decides what of it goes out.
 */
public class PartialSnapshotWrapper implements IDispatchableWrapper {
	protected final DeltaOutgoing snapshot;
	protected final IEndPointGroup epg;
	private final String stream;

	public PartialSnapshotWrapper(DeltaOutgoing snapshot, IEndPointGroup epg, String stream) {
		this.snapshot = snapshot;
		this.epg = epg;
		this.stream = stream;
	}

	public DeltaOutgoing getSnapshot() {
		return snapshot;
	}

	@Override
	public String getStream() {
		return stream;
	}

	@Override
	public Collection<Outgoing> generate(IEndPointDispatcher epd) {
		return epg.generate(this);
	}
}

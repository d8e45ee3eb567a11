package almerix.lib.sports.dispatch;

import java.util.Collection;

import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.Outgoing;

/**
 * Carries a whole snapshot of a stream; its group decides what of it goes out.
 */
public class FullSnapshotWrapper extends PartialSnapshotWrapper {

	public FullSnapshotWrapper(DeltaOutgoing snapshot, IEndPointGroup epg, String stream) {
		super(snapshot, epg, stream);
	}

	@Override
	public Collection<Outgoing> generate(IEndPointDispatcher epd) {
		return epg.generate(this);
	}
}

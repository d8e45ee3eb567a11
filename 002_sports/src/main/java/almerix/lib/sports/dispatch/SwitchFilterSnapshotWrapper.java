package almerix.lib.sports.dispatch;

import java.util.Collection;

import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.Outgoing;

/**
 * Carries the snapshot for a group whose filter was switched; its group decides what of it goes out.
 */
public class SwitchFilterSnapshotWrapper extends PartialSnapshotWrapper {

	public SwitchFilterSnapshotWrapper(DeltaOutgoing snapshot, IEndPointGroup epg, String stream) {
		super(snapshot, epg, stream);
	}

	@Override
	public Collection<Outgoing> generate(IEndPointDispatcher epd) {
		return epg.generate(this);
	}
}

package almerix.lib.sports.dispatch;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

import almerix.lib.delivery.api.messages.IMessageClass;
import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.IndexedSnapshot;
import almerix.lib.sports.datastructure.Outgoing;

/**
 * The group of the end points without a filter: each dispatcher of a stream gets all its data.
 */
public class RelayEPG extends AbstractEPG {

	public RelayEPG(ScheduledExecutorService executor, SportsFeedMessageGroup grp) {
		super(executor, grp);
	}

	/**
	 * What the dispatchers get of a change: here all of it.
	 */
	protected Collection<Outgoing> outgoing(IMessageClass type, IndexedSnapshot delta, IndexedSnapshot after) {
		return Collections.singletonList(new DeltaOutgoing(type, delta, after));
	}

	@Override
	public Collection<Outgoing> generate(FullSnapshotWrapper snapshot) {
		return generate((PartialSnapshotWrapper) snapshot);
	}

	@Override
	public Collection<Outgoing> generate(PartialSnapshotWrapper deltaSnapshotWrapper) {
		DeltaOutgoing out = deltaSnapshotWrapper.getSnapshot();
		return outgoing(out.msgType(), out.delta(), out.after());
	}

	@Override
	public Collection<Outgoing> generate(SwitchFilterSnapshotWrapper snapshot) {
		return generate((PartialSnapshotWrapper) snapshot);
	}

	@Override
	public Collection<Outgoing> generate(UpdateFilterSnapshotWrapper snapshot) {
		return generate((PartialSnapshotWrapper) snapshot);
	}

	@Override
	public Collection<Outgoing> generate(TTLSnapshotWrapper snapshot, boolean isRemoved) {
		return outgoing(SportsFeedMessageGroup.TTL_RESTORE, isRemoved ? snapshot.getAfter() : snapshot.getDelta(), snapshot.getAfter());
	}

	@Override
	public void cleanUp() {
		// the relay group keeps no data of its own
	}
}

package almerix.lib.sports.dispatch;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.Outgoing;

/**
 * The group of the end points without a filter: each dispatcher of a stream gets all its data.
 */
public class RelayEPG extends AbstractEPG {

	public RelayEPG(ScheduledExecutorService executor, SportsFeedMessageGroup grp) {
		super(executor, grp);
	}

	@Override
	public Collection<Outgoing> generate(FullSnapshotWrapper snapshot) {
		return generate((PartialSnapshotWrapper) snapshot);
	}

	@Override
	public Collection<Outgoing> generate(PartialSnapshotWrapper deltaSnapshotWrapper) {
		return Collections.singletonList(deltaSnapshotWrapper.getSnapshot());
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
		return Collections.singletonList(new DeltaOutgoing(SportsFeedMessageGroup.TTL_RESTORE,
				isRemoved ? snapshot.getAfter() : snapshot.getDelta(), snapshot.getAfter()));
	}

	@Override
	public void cleanUp() {
		// the relay group keeps no data of its own
	}
}

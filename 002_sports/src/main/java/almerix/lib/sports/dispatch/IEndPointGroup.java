package almerix.lib.sports.dispatch;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;

import almerix.lib.sports.core.FSRepo;
import almerix.lib.sports.core.ISnapshotHandler;
import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.Outgoing;
import almerix.model.IDataFilter;
import almerix.model.IFilterEventListener;

/**
 * Group of endpoint dispatchers, organized by stream, that receives
 * snapshots and dispatches them to its dispatchers.
 */
public interface IEndPointGroup extends ISnapshotHandler {

	String EPG_WORKER_GRP = "sports-epg-worker";

	boolean hasEPD(String stream, String id);
	
	void addEPD(IEndPointDispatcher epd);

	void removeEPD(IEndPointDispatcher epd);
	
	boolean isEmpty();

	/**
	 * handle received message
	 * 
	 * @param wrapper
	 */
	public void submitForProcess(IDispatchableWrapper wrapper);

	public void submitForPostProcess(IDispatchableWrapper wrapper);

	public void submitForProcessing(Function<Boolean, Boolean> process);

	public void setInitialized(boolean value);

	public SportsFeedMessageGroup getSportsFeedGrp();
	
	Collection<IEndPointDispatcher> getEPDs(String stream);
	
	Collection<IEndPointDispatcher> getEPDs();

	long getEpdConnectedTime(IEndPointDispatcher epd);
	void setEpdConnectedTime(IEndPointDispatcher epd, long timeInMillis);

	Collection<String> getStreams();

	/**
	 * Registers this group as a snapshot handler on the repository.
	 */
	default void startGettingDeltaSnapshot(FSRepo fsRepo) {

		fsRepo.registerSnapshotHandler(this);
	}

	default void stopGettingDeltaSnapshot(FSRepo fsRepo) {
		fsRepo.deRegisterSnapshotHandler(this);
	}

	/*
	 * Following default methods is only relevant to TEPG implementation
	 */
	default void createEPGCP(String streamName) {
		throw new UnsupportedOperationException(
				"This method is not supported for this implementation " + this.getClass().getName());
	};

	default IDataFilter getFilter() {
		throw new UnsupportedOperationException(
				"This method is not supported for this implementation " + this.getClass().getName());
	};

	default void setupFilter(IDataFilter newFilter,
			IFilterEventListener listener,
			ScheduledExecutorService ses) {
		throw new UnsupportedOperationException(
				"This method is not supported for this implementation " + this.getClass().getName());
	}

	default void teardownFilter() {
		throw new UnsupportedOperationException(
				"This method is not supported for this implementation " + this.getClass().getName());
	}

	Collection<Outgoing> generate(FullSnapshotWrapper snapshot);

	Collection<Outgoing> generate(PartialSnapshotWrapper deltaSnapshotWrapper);

	Collection<Outgoing> generate(SwitchFilterSnapshotWrapper snapshot);

	Collection<Outgoing> generate(UpdateFilterSnapshotWrapper snapshot);

	/**
	 * isRemoved selects between the removed and the restored TTL outcome.
	 */
	Collection<Outgoing> generate(TTLSnapshotWrapper snapshot, boolean isRemoved);

	/**
	 * Called when the instance is discarded so that it can perform any necessary
	 * cleanup operations on its internal data
	 */
	void cleanUp();

	/**
	 * All dispatchers and its connections grouped by stream
	 *
	 * @return Collection of stream name and list of dispatchers and its connections as value
	 */
	default Map<String, List<String>> getDispatcherNames() {
		// Implementations that do not track names report no streams.
		return Collections.emptyMap();
	}
}

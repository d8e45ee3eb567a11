package almerix.lib.sports.dispatch;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.DeltaOutgoing;
import almerix.lib.sports.datastructure.Outgoing;
import almerix.lib.sports.datastructure.TTLDelta;
import almerix.lib.sports.util.LogHelper;
import almerix.utility.concurrent.worker.single.SharedExecutorWorkerGroup;

/**
 * Abstract class which Endpoint Group extends from
 *
 */
public abstract class AbstractEPG implements IEndPointGroup {

	private Map<String, DispatchersGroup> dispatchers;
	protected SharedExecutorWorkerGroup<IDispatchableWrapper, Void> workers;
	private SportsFeedMessageGroup grp;
	private final String id;
	private CompletableFuture<Boolean> initialized;
	private CompletableFuture<Boolean> processingFuture;
	private Map<IEndPointDispatcher, Long> dispatchersAddedTime;
	
	public AbstractEPG(ScheduledExecutorService executor, SportsFeedMessageGroup grp) {
		workers = new SharedExecutorWorkerGroup<>(executor);
		this.grp = grp;
		dispatchers = new ConcurrentHashMap<>();
		id = UUID.randomUUID().toString();
		dispatchersAddedTime = new ConcurrentHashMap<>();
		initialized = new CompletableFuture<>();
		// The processing chain starts from the initialization future, so steps queued through
		// submitForProcessing run only after setInitialized completes it, and the first step
		// receives that Boolean.
		processingFuture = initialized;
	}

	/**
	 * Wrap the incoming message and submit it for processing
	 */
	@Override
	public void process(String stream, Outgoing snapshot) {
		// Indicator messages are checked first; TTL_RESTORE is next; any other message type must
		// be a DeltaOutgoing, or the cast below throws ClassCastException.
		if (grp.isIndicatorMessage(snapshot.msgType())) {
			// Status update
			IDispatchableWrapper indicatorWrapper = new IndicatorWrapper(snapshot, this, stream);
			submitForProcess(indicatorWrapper);
		} else if (snapshot.msgType() == grp.TTL_RESTORE) {
			// Events that triggers TTL Snapshot update
			TTLDelta ttlDelta = (TTLDelta) snapshot;
			
	    	LogHelper.logFeedUpdate(
	    			ttlDelta.delta(),
	    			ttlDelta.msgType(),
	    			String.valueOf(this),
	    			LogHelper.InOut.OUT);
			
			// The TTL wrapper carries the removal time from the TTLDelta along with the
			// after-state and the delta.
			IDispatchableWrapper ttlWrapper =
					new TTLSnapshotWrapper(ttlDelta.after(),
											ttlDelta.delta(),
											this,
											stream,
											ttlDelta.getTTLRemovedTime());
			submitForProcess(ttlWrapper);
		} else {
			// Events that triggers Delta update
			DeltaOutgoing deltaSnapshot = (DeltaOutgoing) snapshot;
			
	    	LogHelper.logFeedUpdate(
	    			deltaSnapshot.delta(),
	    			deltaSnapshot.msgType(),
	    			String.valueOf(this),
	    			LogHelper.InOut.OUT);
			
			IDispatchableWrapper partialWrapper =
					new PartialSnapshotWrapper(deltaSnapshot, this, stream);
			submitForProcess(partialWrapper);
		}
	}
	
	/**
	 * Used when pulling status of feeds and connections
	 * @return Endpoint Dispatchers by stream
	 */
	@Override
	public Map<String, List<String>> getDispatcherNames() {
		Map<String, List<String>> map = new HashMap<>();
		for (String key: dispatchers.keySet()) {
			// Lists.newArrayList of a single group gives a one-element list, so each stream maps
			// to one comma-joined string, e.g. stream s with EPDs a and b gives {s: ["a,b"]}.
			map.put(key, Lists.newArrayList(dispatchers.get(key))
								.stream()
								.map(DispatchersGroup::getDispatcherNames)
								.collect(Collectors.toList()));
		}
		return map;
	}
	
	/**
	 * Add new EPD base on the stream name
	 */
	@Override
	public synchronized void addEPD(IEndPointDispatcher epd) {
		
		//grab dispatch group based on feed name
		DispatchersGroup grp = dispatchers.get(epd.getStream());
		// putIfAbsent keeps one group per stream when two adds race, and the group is read again
		// below instead of using the local, which may still be null.
		if (grp == null) {
			dispatchers.putIfAbsent(epd.getStream(), new DispatchersGroup(epd.getStream()));
		}
		// The connected time starts at Long.MAX_VALUE until a caller records a real time through
		// setEpdConnectedTime.
		setEpdConnectedTime(epd, Long.MAX_VALUE);
		dispatchers.get(epd.getStream()).addEpd(epd);

		LogHelper.logChangeEPD(LogHelper.Action.ADD, this, epd);
	}
	
	/**
	 * Remove EPD from the given stream
	 */
	@Override
	public synchronized void removeEPD(IEndPointDispatcher epd) {
		
		//grab dispatch group based on feed name
		DispatchersGroup grp = dispatchers.get(epd.getStream());
		if (grp != null) {
			grp.removeEpd(epd);
			dispatchersAddedTime.remove(epd);
			// An emptied stream group is dropped so that isEmpty() reports true once no EPD is
			// left on any stream.
			if (grp.isEmpty()) {
				dispatchers.remove(epd.getStream());
			}
		}

		LogHelper.logChangeEPD(LogHelper.Action.REMOVE, this, epd);
	}
	
	/**
	 * Get the connected time for EPD
	 * @return Connected Time for EPD
	 */
	@Override
	public long getEpdConnectedTime(IEndPointDispatcher epd) {
		// Unboxing throws NullPointerException for an EPD that was never added or has been
		// removed.
		return dispatchersAddedTime.get(epd);
	}
	
	/**
	 * Set the connected time for EPD
	 */
	@Override
	public void setEpdConnectedTime(IEndPointDispatcher epd, long timeInMillis) {
		dispatchersAddedTime.put(epd, timeInMillis);
	}
	
	/**
	 * Check whether give dispatch exists under the given stream
	 * @return True if dispatcher exists under the given stream
	 */
	@Override
	public boolean hasEPD(String stream, String id) {
		DispatchersGroup dispGrp  = dispatchers.get(stream);
		if (dispGrp == null) {
			return false;
		}
		else if (dispGrp.get(id) == null) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Check whether there's any registered EPD
	 * @return True if there are no EPD
	 */
	@Override
	public boolean isEmpty() {
		return dispatchers.isEmpty();
	}
	
	/**
	 * Get registered dispatchers using the given stream
	 * @return Collection of EPD as per the stream
	 */
	@Override
	public Collection<IEndPointDispatcher> getEPDs(String stream) {
		DispatchersGroup dispGrp  = dispatchers.get(stream);
		if (dispGrp == null) {
			// Unknown stream yields an empty fixed-size list, never null.
			return Arrays.asList();
		} else {
			return dispGrp.getAll();
		}
	}
	
	/**
	 * Get registered dispatchers for all streams
	 * @return Collection of EPD as per the stream
	 */
	@Override
	public Collection<IEndPointDispatcher> getEPDs() {
		// EPDs are concatenated stream by stream in key-set order, as a new list the caller may
		// modify.
		List<IEndPointDispatcher> result = new ArrayList<IEndPointDispatcher>();
		getStreams().forEach(stream -> {
			result.addAll(getEPDs(stream));
		});
		return result;
	}

	/**
	 * Get all stream names, in this case, sports feed names
	 * @return Stream (feed) names
	 */
	@Override
	public Collection<String> getStreams() {
		// This is the live key view of the map; it reflects later adds and removals.
		return dispatchers.keySet();
	}

	@Override
	public SportsFeedMessageGroup getSportsFeedGrp() {
		return grp;
	}

	/**
	 * Submit EPD data with a designated queue name based on stream
	 * @return Future that represents the asynchronous computation
	 */
	public CompletableFuture<Void> submitToQueue(String queueName, IDispatchableWrapper wrapper, Consumer<Void> fn) {
		return workers.submit(queueName,
				wrapper,
				arg -> {
					// The callback always receives null; the wrapper goes to the worker as its
					// argument.
					fn.accept(null);
					return null;
				});
	}

	/**
	 * @return Formatted queue name
	 */
	protected String generateQueueName(String queueName) {
		// queueName is a format pattern; the instance id fills its placeholder, e.g. "q-%s" gives
		// "q-" followed by this EPG's UUID, so each EPG has its own queues.
		return String.format(queueName, id);
	}

	/**
	 * Queues the wrapper on this group's queue of its stream once the group is initialized.
	 */
	@Override
	public void submitForProcess(IDispatchableWrapper wrapper) {
		submitForProcessing(initialized -> {
			submitForPostProcess(wrapper);
			return initialized;
		});
	}

	/**
	 * Queues the wrapper at once; when its turn comes, each dispatcher of its stream gets what it generates for it.
	 */
	@Override
	public void submitForPostProcess(IDispatchableWrapper wrapper) {
		submitToQueue(generateQueueName(EPG_WORKER_GRP + "-%s-" + wrapper.getStream()), wrapper,
				v -> getEPDs(wrapper.getStream()).forEach(epd -> wrapper.generate(epd).forEach(epd::dispatch)));
	}

	@Override
	public void submitForProcessing(Function<Boolean, Boolean> process) {
		// Each step is chained after the previous one and gets its return value; if a step throws,
		// later steps do not run and the chain completes exceptionally.
		processingFuture = processingFuture.thenApply(process);
	}

	@Override
	public void setInitialized(boolean value) {
		// Only the first call takes effect; later values are ignored by
		// CompletableFuture.complete.
		initialized.complete(value);
	}
	
}

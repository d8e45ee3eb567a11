/*
 * Holds one stream's dispatchers keyed by their id, so adding a dispatcher whose id is already
 * present replaces the earlier one; the concurrent map lets lookups and listings run alongside
 * adds and removes.
 */
package almerix.lib.sports.dispatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

class DispatchersGroup {
    
	private String stream;
	private Map<String, IEndPointDispatcher> dispatchers = new ConcurrentHashMap<>();

	public DispatchersGroup(String stream) {
		this.stream = stream;
	}
	
	public void addEpd(IEndPointDispatcher epd) {
		dispatchers.put(epd.id(), epd);
	}

	public void removeEpd(IEndPointDispatcher epd) {
		dispatchers.remove(epd.id());
	}

	public IEndPointDispatcher get(String id) {
		return dispatchers.get(id);
	}

	/**
	 * Returns a new list, so callers can iterate it while dispatchers are added or removed.
	 */
	public Collection<IEndPointDispatcher> getAll() {
		return new ArrayList<>(dispatchers.values());
	}

	public boolean isEmpty() {
		return dispatchers.isEmpty();
	}

	public String getStreamName() {
		return this.stream;
	}
	
	/**
	 * Comma-joined, empty when no dispatcher is registered.
	 */
	public String getDispatcherNames() {
		return dispatchers.values().stream().map(Object::toString).collect(Collectors.joining(","));
	}
}

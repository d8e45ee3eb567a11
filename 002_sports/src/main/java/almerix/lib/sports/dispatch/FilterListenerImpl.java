package almerix.lib.sports.dispatch;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;

import almerix.model.IDataFilter;

/**
 * Sets a filtered group's filter up, with the EPGCache as the listener of its changes, and tears it down.
 */
public class FilterListenerImpl {
	private final ScheduledExecutorService executor;
	private EPGCache epgCache;

	@Inject
	public FilterListenerImpl(ScheduledExecutorService executor) {
		this.executor = executor;
	}

	public void setEpgCache(EPGCache epgCache) {
		this.epgCache = epgCache;
	}

	public void setupFilter(IEndPointGroup tepg, IDataFilter filter) {
		tepg.setupFilter(filter, epgCache, executor);
	}

	public void teardownFilter(IEndPointGroup epg) {
		epg.teardownFilter();
	}
}

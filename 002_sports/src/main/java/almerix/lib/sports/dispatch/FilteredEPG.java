/*
 * Relays to its dispatchers only what one filter lets through. outgoing cuts each change down to
 * the partitions the filter accepts and drops the change when none is left. Every generate path
 * inherited from RelayEPG ends in outgoing. The filter is set by setupFilter and cleared by
 * cleanUp.
 */
package almerix.lib.sports.dispatch;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

import almerix.lib.delivery.api.messages.IMessageClass;
import almerix.lib.sports.core.SportsFeedMessageGroup;
import almerix.lib.sports.datastructure.IndexedSnapshot;
import almerix.lib.sports.datastructure.Outgoing;
import almerix.model.IDataFilter;
import almerix.model.IFilterEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The group of the end points of one filter: it relays only the partitions that the filter passes,
 * and nothing of a change none of whose partitions passes.
 */
public class FilteredEPG extends RelayEPG {
	private static Logger log = LoggerFactory.getLogger(FilteredEPG.class);
	private IDataFilter filter;

	public FilteredEPG(ScheduledExecutorService executor, SportsFeedMessageGroup grp) {
		super(executor, grp);
	}

	@Override
	public void createEPGCP(String streamName) {
		log.debug("EndPointGroup {} serves stream {}", this, streamName);
	}

	@Override
	public IDataFilter getFilter() {
		return filter;
	}

	@Override
	public void setupFilter(IDataFilter newFilter, IFilterEventListener listener, ScheduledExecutorService ses) {
		filter = newFilter;
	}

	@Override
	public void teardownFilter() {
		log.debug("EndPointGroup {} stops filtering with {}", this, filter);
	}

	@Override
	protected Collection<Outgoing> outgoing(IMessageClass type, IndexedSnapshot delta, IndexedSnapshot after) {
		// Example: a delta with Live event e1 and Today event e2, under a Live filter, keeps a
		// match holding e1 only and a partition map holding just the Live key.
		IndexedSnapshot passed = delta.filter(filter::accept);
		if (passed.getPartitionMap().isEmpty()) {
			return Collections.emptyList();
		}
		// The state after the change is cut the same way; it is null for a change the FSRepo has
		// not yet applied.
		return super.outgoing(type, passed, after == null ? null : after.filter(filter::accept));
	}

	@Override
	public void cleanUp() {
		filter = null;
	}
}

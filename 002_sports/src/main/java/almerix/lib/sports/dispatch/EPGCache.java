package almerix.lib.sports.dispatch;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import almerix.lib.sports.receive.StreamCommandProcessor;
import almerix.lib.sports.util.LogHelper;
import almerix.model.IDataFilter;
import almerix.model.IFilterEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EPGCache implements IFilterEventListener {

	private static Logger log = LoggerFactory.getLogger(EPGCache.class);
	// cache of EPGs using IDataFilter objs as keys
	private Map<IDataFilter, IEndPointGroup> cachedTEPGs;
	// relay EPG to store all dispatchers when theres no filter
	private IEndPointGroup relayEPG;
	private OutFactory.EPGFactory epgFactory;
	private FilterListenerImpl filterListener;
	private StreamCommandProcessor scp;

	@Inject
	public EPGCache(OutFactory.EPGFactory epgFactory,
					FilterListenerImpl filterListener,
					StreamCommandProcessor scp) {

		this.epgFactory = epgFactory;
		this.filterListener = filterListener;
		// The filter listener gets its back-reference before any EPG is created.
		filterListener.setEpgCache(this);
		this.scp = scp;
		relayEPG = epgFactory.createREPG();
		LogHelper.logCreateRelayEPG(relayEPG, this);
		cachedTEPGs = new ConcurrentHashMap<>();
		// The relay EPG is registered once, here, and is never deregistered by this class.
		this.scp.registerEPG(relayEPG);
	}

	/**
	 * Synchronized so that creation and the createEPGCP call for one filter happen one at a time.
	 */
	public synchronized IEndPointGroup createEPG(IDataFilter filter, String stream) {
	    
		// A null filter returns the relay EPG without calling createEPGCP, which the interface's
		// default implementation rejects.
		if (filter == null) {
			// if theres no filter, then put it in repg
			return relayEPG;
		}
		
		IEndPointGroup epg = cachedTEPGs.get(filter);
		if (epg == null) {
			IEndPointGroup tepg = epgFactory.createTEPG();
			IEndPointGroup prev = cachedTEPGs.putIfAbsent(filter, tepg);
			// Only the EPG that actually entered the cache gets its filter set up and is
			// registered.
			if(prev == null) { 
				// actually stored tepg into cache only when no other thread has
				// created and stored new tepg
				filterListener.setupFilter(tepg,filter);
				
				scp.registerEPG(tepg);
				LogHelper.logChangeEPG(LogHelper.Action.ADD, tepg, this);
			}
		}
		
		// All CP manipulation must be done sequentially
		cachedTEPGs.get(filter).createEPGCP(stream);
		printStat();
		return cachedTEPGs.get(filter);
	}

	public synchronized void destroyEPG(IEndPointGroup epg) {
		// The relay EPG is always kept.
		if (epg == relayEPG) {
			return; // cant destroy repg
		}
		// Only an EPG with no EPDs is torn down, and only once (its clean-up drops its filter):
		// filter first, then cache entry, then registration, then its own data.
		if(epg.isEmpty() && epg.getFilter() != null) {
			
			filterListener.teardownFilter(epg);
			removeFromCache(epg.getFilter()); 
		    scp.deregisterEPG(epg);
			epg.cleanUp();
			LogHelper.logChangeEPG(LogHelper.Action.REMOVE, epg, this);
		}
		// Logged even when the EPG still has EPDs and is kept.
		log.debug("Destroying epg for filter: {}", epg.getFilter());
		printStat();
	}
	
	void addToCache(IEndPointGroup epg) {
		cachedTEPGs.put(epg.getFilter(), epg);
	}
	
	IEndPointGroup removeFromCache(IDataFilter filter) {
		return cachedTEPGs.remove(filter);
	}

	public IEndPointGroup getEPG(IDataFilter filter) {
		return cachedTEPGs.get(filter);
	}
	
	public IEndPointGroup getEPG(IEndPointDispatcher epd) {
		Collection<IEndPointGroup> epgs = getEPGs(epd);
		if (epgs.isEmpty()) return null;

		// When the EPD is in the relay EPG, the relay is returned, because it is added first.
		return epgs.iterator().next(); // just return the first
	}
	
	/**
	 * Get a list of EPGs to which this epd belongs to
	 * This is type of scenario:-
	 * Let three EPGs: repg, filter1 epg, filter2 epg
	 * epd1 belongs to repg
	 * epd2 belongs to filter1epg
	 * epd3  belongs to repg, filter1epg and filter2epg 
	 *  
	 */
	public Collection<IEndPointGroup> getEPGs(IEndPointDispatcher epd) 
	{
		List<IEndPointGroup> epgs = new ArrayList<>();
		
		// An EPD may belong to the relay EPG and to several filtered EPGs at once.
		if (relayEPG.hasEPD(epd.getStream(), epd.id())) {
			epgs.add(relayEPG);
		}
		
		for (IEndPointGroup epg: cachedTEPGs.values()){
			if (epg.hasEPD(epd.getStream(), epd.id())) {
				epgs.add(epg);
			}
			
		}
	
		return epgs;
	}

	public IEndPointGroup getRelayEPG() {
		return relayEPG;
	}

	public FilterListenerImpl getFilterListenerImpl() {
		return filterListener;
	}

	public void printStat() {
		log.debug("TEPG Count: {}", cachedTEPGs.size());
	}

	@Override
	public String toString() {
		return "EPGCache@"+this.hashCode();
	}

	public List<String> getEPGs() {
		return cachedTEPGs.values().stream().map(Object::toString).collect(Collectors.toList());
	}

}

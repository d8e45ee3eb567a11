/*
 * Wraps a status message so that every dispatcher of the stream gets the same object, in a
 * one-element list, with no part cut out by its group.
 */
package almerix.lib.sports.dispatch;

import java.util.Collection;
import java.util.Collections;

import almerix.lib.sports.datastructure.Outgoing;

/**
 * A status message: every dispatcher gets it as it is.
 */
public class IndicatorWrapper implements IDispatchableWrapper {
	private final Outgoing indicator;
	private final String stream;

	public IndicatorWrapper(Outgoing indicator, IEndPointGroup epg, String stream) {
		this.indicator = indicator;
		this.stream = stream;
	}

	@Override
	public String getStream() {
		return stream;
	}

	@Override
	public Collection<Outgoing> generate(IEndPointDispatcher epd) {
		return Collections.singletonList(indicator);
	}
}

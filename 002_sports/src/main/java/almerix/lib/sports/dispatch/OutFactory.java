/*
 * Builds the two kinds of end-point group on one shared executor and message group: createREPG
 * makes a RelayEPG for end points without a filter, and createTEPG makes a FilteredEPG, whose
 * filter stays null until setupFilter.
 */
package almerix.lib.sports.dispatch;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;

import almerix.lib.sports.core.SportsFeedMessageGroup;

/**
 * Makes the end-point groups.
 */
public class OutFactory {

	public interface EPGFactory {
		IEndPointGroup createREPG();

		IEndPointGroup createTEPG();
	}

	/**
	 * Groups whose workers run on the given executor.
	 */
	public static class DefaultEPGFactory implements EPGFactory {
		private final ScheduledExecutorService executor;
		private final SportsFeedMessageGroup grp;

		@Inject
		public DefaultEPGFactory(ScheduledExecutorService executor, SportsFeedMessageGroup grp) {
			this.executor = executor;
			this.grp = grp;
		}

		@Override
		public IEndPointGroup createREPG() {
			return new RelayEPG(executor, grp);
		}

		@Override
		public IEndPointGroup createTEPG() {
			return new FilteredEPG(executor, grp);
		}
	}
}

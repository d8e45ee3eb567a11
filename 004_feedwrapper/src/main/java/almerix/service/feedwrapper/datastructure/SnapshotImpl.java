/*
 * A snapshot with no contents: hasMatch always answers false, and every other lookup returns null
 * rather than an empty collection.
 */
package almerix.service.feedwrapper.datastructure;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;
import almerix.lib.feed.api.SportType;

public class SnapshotImpl implements ISnapshot<IBetMatch> {

	@Override
	public boolean hasMatch(String id) {
		// Refresh messages carry this snapshot, so callers that read one must guard against a null
		// result from any of these lookups.
		return false;
	}

	@Override
	public IBetMatch match(String id) {
		return null;
	}

	@Override
	public Collection<IBetMatch> matches() {
		return null;
	}

	@Override
	public Collection<IBetMatch> matches(SportType sport) {
		return null;
	}

	@Override
	public <T extends IBetMatch> Collection<T> matchesOfSport(SportType sport) {
		return null;
	}

	@Override
	public Collection<SportType> sports() {
		return null;
	}

}

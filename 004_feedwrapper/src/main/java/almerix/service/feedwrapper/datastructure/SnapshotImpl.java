package almerix.service.feedwrapper.datastructure;

import java.util.Collection;

import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;
import almerix.lib.feed.api.SportType;

public class SnapshotImpl implements ISnapshot<IBetMatch> {

	@Override
	public boolean hasMatch(String arg0) {
		return false;
	}

	@Override
	public IBetMatch match(String arg0) {
		return null;
	}

	@Override
	public Collection<IBetMatch> matches() {
		return null;
	}

	@Override
	public Collection<IBetMatch> matches(SportType arg0) {
		return null;
	}

	@Override
	public <T extends IBetMatch> Collection<T> matchesOfSport(SportType arg0) {
		return null;
	}

	@Override
	public Collection<SportType> sports() {
		return null;
	}

}

package almerix.lib.sports.datastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import almerix.lib.feed.api.BetEvent;
import almerix.lib.feed.api.BetMatch;
import almerix.lib.feed.api.IBetEvent;
import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.ISnapshot;
import almerix.lib.feed.api.PartitionKey;
import almerix.lib.feed.api.SportType;

/**
 * Matches indexed by the partitions they touch. An event belongs to the partition of its state; an
 * event without one, and a match without events, to the partition of the stream (named
 * sport_source_oddType). Keys given without matches (reset, refresh) are partitions too.
 */
public class IndexedSnapshot implements ISnapshot<IBetMatch> {
	private final Map<String, IBetMatch> matches = new LinkedHashMap<>();
	private final Map<PartitionKey, List<IBetMatch>> partitionMap = new LinkedHashMap<>();
	private final PartitionKey streamKey;

	public IndexedSnapshot(Collection<? extends IBetMatch> matches, Collection<PartitionKey> keys, PartitionKey streamKey) {
		this.streamKey = streamKey;
		keys.forEach(key -> partitionMap.put(key, new ArrayList<>()));
		for (IBetMatch match : matches) {
			this.matches.put(match.id(), match);
			keysOf(match).forEach(key -> partitionMap.computeIfAbsent(key, k -> new ArrayList<>()).add(match));
		}
	}

	/**
	 * The partition of a stream named sport_source_oddType, or null for another name.
	 */
	public static PartitionKey streamKey(String stream) {
		String[] parts = stream.split("_");
		return parts.length == 3 ? new PartitionKey(parts[1], parts[2], new SportType(parts[0])) : null;
	}

	private PartitionKey keyOf(IBetEvent event) {
		return event.eventState() != null && event.eventState().partitionKey() != null ? event.eventState().partitionKey() : streamKey;
	}

	private Set<PartitionKey> keysOf(IBetMatch match) {
		Set<PartitionKey> keys = new LinkedHashSet<>();
		if (match.events().isEmpty()) {
			keys.add(streamKey);
		}
		match.events().forEach(event -> keys.add(keyOf(event)));
		keys.remove(null);
		return keys;
	}

	/**
	 * The part of this snapshot in the partitions that pass: each match keeps only the events of those partitions.
	 */
	public IndexedSnapshot filter(Predicate<PartitionKey> passes) {
		List<IBetMatch> kept = new ArrayList<>();
		for (IBetMatch match : matches.values()) {
			if (match.events().isEmpty()) {
				if (streamKey != null && passes.test(streamKey)) {
					kept.add(match);
				}
				continue;
			}
			List<BetEvent> events = match.events().stream().filter(e -> keyOf(e) != null && passes.test(keyOf(e)))
					.map(e -> (BetEvent) e).collect(Collectors.toList());
			if (events.size() == match.events().size()) {
				kept.add(match);
			} else if (!events.isEmpty()) {
				kept.add(new BetMatch(match.id(), events));
			}
		}
		return new IndexedSnapshot(kept, partitionMap.keySet().stream().filter(passes).collect(Collectors.toList()), streamKey);
	}

	public Map<PartitionKey, List<IBetMatch>> getPartitionMap() {
		return partitionMap;
	}

	@Override
	public boolean hasMatch(String id) {
		return matches.containsKey(id);
	}

	@Override
	public IBetMatch match(String id) {
		return matches.get(id);
	}

	@Override
	public Collection<IBetMatch> matches() {
		return matches.values();
	}

	@Override
	public Collection<IBetMatch> matches(SportType sport) {
		return matches.values().stream().filter(m -> keysOf(m).stream().anyMatch(k -> sport.equals(k.sportType())))
				.collect(Collectors.toList());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <M extends IBetMatch> Collection<M> matchesOfSport(SportType sport) {
		return (Collection<M>) matches(sport);
	}

	@Override
	public Collection<SportType> sports() {
		return partitionMap.keySet().stream().map(PartitionKey::sportType).distinct().collect(Collectors.toList());
	}
}

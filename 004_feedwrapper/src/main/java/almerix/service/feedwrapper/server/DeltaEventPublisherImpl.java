/*
 * Turns feed callbacks into a hot stream of PushDelta messages for client subscribers. Every on*
 * callback pushes its delta into a serialized PublishSubject, then logs each contained item at
 * trace level. Refresh requests are first wrapped in a Refresh that carries the empty snapshot.
 * Subscribers read through a backpressure buffer of 1000 messages and are observed on the io
 * scheduler, so delivery runs on io pool threads. A message sent before a subscribe is not
 * replayed to that subscriber.
 */
package almerix.service.feedwrapper.server;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import almerix.lib.feed.api.IBetEvent;
import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.IBetRecord;
import almerix.lib.feed.api.PartitionKey;
import almerix.lib.sports.client.DeleteEvent;
import almerix.lib.sports.client.DeleteMatch;
import almerix.lib.sports.client.DeleteOdd;
import almerix.lib.sports.client.InsertEvent;
import almerix.lib.sports.client.InsertMatch;
import almerix.lib.sports.client.InsertOdd;
import almerix.lib.sports.client.PushDelta;
import almerix.lib.sports.client.Reset;
import almerix.lib.sports.client.UpdateEvent;
import almerix.lib.sports.client.UpdateMatch;
import almerix.lib.sports.client.UpdateOdd;
import almerix.service.feedwrapper.datastructure.Refresh;
import almerix.service.feedwrapper.datastructure.SnapshotImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class DeltaEventPublisherImpl implements DeltaEventPublisher {

	/**
	 * Serialized so that several feed threads may call onNext without breaking the rule that
	 * emissions come from one thread at a time.
	 */
	private SerializedSubject<PushDelta<?>, PushDelta<?>> messageSubject;
	private Observable<PushDelta<?>> bufferedMessages;
	private final int bufferSize = 1000;
	/**
	 * Counts buffer overflows over the life of this instance and is used only in the overflow log
	 * line.
	 */
	private AtomicInteger counter = new AtomicInteger(0);
	private static Logger log = LoggerFactory.getLogger("DeltaEventPublisherImpl");
	public static final SnapshotImpl EMPTY_SNAPSHOT = new SnapshotImpl();

	public DeltaEventPublisherImpl() {
		messageSubject = new SerializedSubject<>(PublishSubject.create());
		// When a slow subscriber leaves more than bufferSize messages waiting, the overflow action
		// logs and counts. RxJava's onBackpressureBuffer then signals an overflow error
		// downstream, which reaches ClientSubscriberImpl.onError and disconnects the client.
		bufferedMessages = messageSubject
				.onBackpressureBuffer(bufferSize,
						() -> log.error("Buffer full, closing channel. Counter: {}", counter.incrementAndGet()));
	}

	@Override
	public void onInsertMatch(InsertMatch<IBetMatch> match) {
		send(match);
		match.get().stream().forEach(m -> log.trace("INSERT_MATCH " + m.id()));
	}

	@Override
	public void onUpdateMatch(UpdateMatch<IBetMatch> match) {
		send(match);
		match.get().stream().forEach(m -> log.trace("UPDATE_MATCH " + m.id()));
	}

	@Override
	public void onDeleteMatch(DeleteMatch<IBetMatch> match) {
		send(match);
		match.get().stream().forEach(m -> log.trace("DELETE_MATCH " + m.id()));
	}

	@Override
	public void onInsertEvent(InsertEvent<IBetEvent> event) {
		send(event);
		event.get().stream()
				.forEach(m -> log.trace("INSERT_EVENT " + m.id() + "_" + m.eventState().partitionKey().source()));
	}

	@Override
	public void onUpdateEvent(UpdateEvent<IBetEvent> event) {
		send(event);
		event.get().stream()
				.forEach(m -> log.trace("UPDATE_EVENT " + m.id() + "_" + m.eventState().partitionKey().source()));
	}

	@Override
	public void onDeleteEvent(DeleteEvent<IBetEvent> event) {
		send(event);
		event.get().stream()
				.forEach(m -> log.trace("DELETE_EVENT " + m.id() + "_" + m.eventState().partitionKey().source()));
	}

	@Override
	public void onInsertOdd(InsertOdd<IBetRecord> record) {
		send(record);
		record.get().stream()
				.forEach(m -> log.trace("INSERT_ODD " + m.id() + "_" + m.source() + "_" + record.after()
						.match(m.matchId()).event(m.eventId()).eventState().partitionKey().sportType()));
	}

	@Override
	public void onUpdateOdd(UpdateOdd<IBetRecord> record) {
		send(record);
		record.get().stream()
				.forEach(m -> log.trace("UPDATE_ODD " + m.id() + "_" + m.source() + "_" + record.after()
						.match(m.matchId()).event(m.eventId()).eventState().partitionKey().sportType()));
	}

	@Override
	public void onDeleteOdd(DeleteOdd<IBetRecord> record) {
		send(record);
		record.get().stream()
				.forEach(m -> log.trace("DELETE_ODD " + m.id() + "_" + m.source() + "_" + record.after()
						.match(m.matchId()).event(m.eventId()).eventState().partitionKey().sportType()));
	}

	@Override
	public void onReset(Reset resetKeys) {
		send(resetKeys);
		resetKeys.get().stream().forEach(m -> log.trace("RESET " + m.source() + "_"
				+ m.oddType() + "_" + m.sportType()));
	}

	@Override
	public void onRefresh(List<PartitionKey> refreshKeys) {
		// refresh message carrying an empty snapshot
		Refresh refresh = new Refresh(EMPTY_SNAPSHOT, refreshKeys);
		// Sent before logging, as in every callback, so a failure while building the trace lines
		// cannot stop delivery.
		send(refresh);
		refreshKeys.stream().forEach(m -> log.trace("Refresh " + m.source() + "_"
				+ m.oddType() + "_" + m.sportType()));
	}

	@Override
	public Subscription subscribe(ClientSubscriber handler) {
		// Each call adds a new subscription to the buffered stream. observeOn moves the handler's
		// onNext, onError and onCompleted onto io pool threads.
		return bufferedMessages.observeOn(Schedulers.io()).subscribe(handler);
	}

	@Override
	public void unsubscribe(Subscription subscription) {
		subscription.unsubscribe();
	}

	private void send(PushDelta<?> message) {
		log.debug("Notify message: {}", message);
		messageSubject.onNext(message);
	}

}

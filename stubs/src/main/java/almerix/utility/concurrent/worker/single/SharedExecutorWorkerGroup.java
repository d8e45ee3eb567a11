package almerix.utility.concurrent.worker.single;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;

/**
 * Stand-in for the maker's utility library: named queues on one shared executor. The tasks of a
 * queue run one at a time, in the order submitted; different queues run independently.
 */
public class SharedExecutorWorkerGroup<T, R> {
	private final ScheduledExecutorService executor;
	private final Map<String, CompletableFuture<Void>> tails = new ConcurrentHashMap<>();

	public SharedExecutorWorkerGroup(ScheduledExecutorService executor) {
		this.executor = executor;
	}

	public CompletableFuture<R> submit(String queueName, T arg, Function<T, R> fn) {
		CompletableFuture<R> result = new CompletableFuture<>();
		tails.compute(queueName, (name, tail) -> (tail == null ? CompletableFuture.<Void>completedFuture(null) : tail)
				.handleAsync((previous, error) -> {
					try {
						result.complete(fn.apply(arg));
					} catch (Throwable t) {
						result.completeExceptionally(t);
					}
					return null;
				}, executor));
		return result;
	}
}

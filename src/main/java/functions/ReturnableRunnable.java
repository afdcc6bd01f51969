package functions;

/**
 * A task that returns its result (DatabaseExecutor.executeAndGet).
 */
public interface ReturnableRunnable<T> {
    T run();
}

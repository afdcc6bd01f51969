package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import functions.ReturnableRunnable;

/**
 * Runs database work. A task whose result is awaited runs on the caller's thread, so it joins a
 * transaction that thread has begun (waiting on another thread for it would deadlock on the
 * connection the transaction holds); fire-and-forget work runs in order on one background thread.
 */
public final class DatabaseExecutor {

    private static final DatabaseExecutor INSTANCE = new DatabaseExecutor();

    private final ExecutorService background = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "db-executor");
        thread.setDaemon(true);
        return thread;
    });

    private DatabaseExecutor() {
    }

    public static DatabaseExecutor getInstance() {
        return INSTANCE;
    }

    public <T> T executeAndGet(ReturnableRunnable<T> task) {
        return task.run();
    }

    public void execute(Runnable task) {
        background.execute(task);
    }
}

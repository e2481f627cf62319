/*
 * Runs every task on one shared thread, so tasks never overlap and a slow one delays the rest.
 * Delayed and repeating tasks are remembered by their Runnable, so remove can cancel them.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One background worker for posted, delayed and repeating tasks.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<Runnable, Future<?>> tasks = new ConcurrentHashMap<>();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        // This task is not tracked, so remove cannot cancel it.
        executor.execute(task);
    }

    public void postDelayed(Runnable task, long ms) {
        tasks.put(task, executor.schedule(task, ms, TimeUnit.MILLISECONDS));
    }

    /** Repeats the task every periodMs until it is removed. */
    public void schedule(Runnable task, long periodMs, long initialDelayMs) {
        // Cancels any earlier future of the same Runnable first, so a task never has two repeat
        // schedules at once.
        remove(task);
        tasks.put(task, executor.scheduleAtFixedRate(task, initialDelayMs, periodMs, TimeUnit.MILLISECONDS));
    }

    public void remove(Runnable task) {
        Future<?> future = tasks.remove(task);
        if (future != null) {
            // Passing false lets a run already in progress finish, and only later runs are
            // cancelled.
            future.cancel(false);
        }
    }
}

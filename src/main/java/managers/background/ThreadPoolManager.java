/*
 * A lazily created singleton with three ways to run code: a fixed-size pool for background tasks,
 * a single-thread scheduler for delayed tasks, and executors that post to the main looper. Pool
 * tasks can be withdrawn with removeTask only while still queued, and delayed tasks through the
 * ScheduledFuture that runDelayedTask returns.
 */
package managers.background;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background pool for tasks, one scheduler for delayed tasks and a handler for the main
 * thread. Tasks go through execute, so a queued run can still be removed with removeTask.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager threadPoolManager;

    private final ThreadPoolExecutor threadPoolExecutor;
    private final ScheduledThreadPoolExecutor scheduledExecutor;
    private final Handler mainThreadHandler;

    private ThreadPoolManager() {
        int cores = Runtime.getRuntime().availableProcessors();
        // Core and maximum are both the core count with an unbounded queue, so at most that many
        // tasks run at once and the rest wait. allowCoreThreadTimeOut lets idle threads exit after
        // 30 seconds.
        threadPoolExecutor = new ThreadPoolExecutor(cores, cores, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // With a single thread, delayed tasks run one at a time, and a long task holds back later
        // ones.
        scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that threads calling this for the first time at once still get one instance.
     */
    public static synchronized ThreadPoolManager getThreadPoolManager() {
        if (threadPoolManager == null) {
            threadPoolManager = new ThreadPoolManager();
        }
        return threadPoolManager;
    }

    public void runTask(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    public void removeTask(Runnable runnable) {
        threadPoolExecutor.remove(runnable);
    }

    public ScheduledFuture<?> runDelayedTask(Runnable runnable, long delayMs) {
        return scheduledExecutor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public void removeDelayedTask(ScheduledFuture<?> scheduledFuture) {
        if (scheduledFuture != null) {
            // cancel(false) stops a task that has not started but lets a running one finish. A
            // null future is ignored.
            scheduledFuture.cancel(false);
        }
    }

    public Executor getMainThreadExecutor() {
        // Each call returns a new Executor, but all of them share the same main-thread handler, so
        // posts run on the main thread in the order they were made.
        return new Executor() {
            @Override
            public void execute(Runnable runnable) {
                mainThreadHandler.post(runnable);
            }
        };
    }

    public Executor getMainThreadDelayedExecutor(final long delayMs) {
        return new Executor() {
            @Override
            public void execute(Runnable runnable) {
                // The delay is fixed when the executor is created and is counted from each execute
                // call.
                mainThreadHandler.postDelayed(runnable, delayMs);
            }
        };
    }
}

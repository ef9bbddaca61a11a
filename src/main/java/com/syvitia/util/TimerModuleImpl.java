/*
 * All instances share one daemon timer thread. Tasks from different instances therefore run one
 * after another, and the thread never keeps the process alive. Each instance tracks only its
 * latest task in future, guarded by the instance's own lock.
 */
package com.syvitia.util;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs one task after a timeout (milliseconds) on a shared timer thread; cancelTask may be called
 * any number of times, also from inside the task.
 */
public class TimerModuleImpl implements LoadAppConfigFormServerRunnable.TimerModule {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "IGGSDK_Timer");
                    t.setDaemon(true);
                    return t;
                }
            });

    private ScheduledFuture<?> future;

    @Override
    public synchronized void schedule(Runnable runnable, int timeout) {
        // Scheduling again cancels the pending task first, so only the latest one can fire.
        cancelTask();
        future = TIMER.schedule(runnable, timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void cancelTask() {
        if (future != null) {
            // false does not interrupt a task that is already running, so a call from inside the
            // task lets that task finish.
            future.cancel(false);
            future = null;
        }
    }
}

/*
 * Enum singleton that holds one thread pool and runs submitted Runnables on it.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ExecutorHelper {
    INSTANCE;

    private BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;
    
    ExecutorHelper() {
        taskQueue = new LinkedBlockingQueue<Runnable>();
        // The queue is unbounded and so never fills. The pool therefore never grows past its three
        // core threads, and extra tasks wait in the queue in order.
        executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, taskQueue);
    }
    
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

/* Working replacement for the tortetix HTTP library's dispatcher (not the real library): runs HttpTasks on a small thread pool. */
package com.tortetix.http;

import com.tortetix.http.task.HttpTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpDispatcher {
    private static HttpDispatcher sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private int mCount;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpDispatcher-" + (++mCount));
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized HttpDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new HttpDispatcher();
        }
        return sInstance;
    }

    public void enqueue(HttpTask task) {
        if (task != null) {
            mExecutor.execute(task);
        }
    }
}

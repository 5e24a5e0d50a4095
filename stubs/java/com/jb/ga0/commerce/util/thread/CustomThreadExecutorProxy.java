/* Working replacement for the maker's thread helper: runs tasks on the main thread (a Handler on the main Looper,
 * optionally delayed) or on a small pool of named background threads; cancel() drops a task not yet started. */
package com.jb.ga0.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomThreadExecutorProxy {
    private static CustomThreadExecutorProxy sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor mPool;

    private CustomThreadExecutorProxy() {
        final AtomicInteger count = new AtomicInteger();
        mPool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "CustomThreadExecutorProxy-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        mPool.allowCoreThreadTimeOut(true);
    }

    public static synchronized CustomThreadExecutorProxy getInstance() {
        if (sInstance == null) {
            sInstance = new CustomThreadExecutorProxy();
        }
        return sInstance;
    }

    public void runOnMainThread(Runnable task) {
        mMainHandler.post(task);
    }

    public void runOnMainThread(Runnable task, long delayMillis) {
        mMainHandler.postDelayed(task, delayMillis);
    }

    public void runOnAsyncThread(Runnable task) {
        mPool.execute(task);
    }

    public void cancel(Runnable task) {
        mMainHandler.removeCallbacks(task);
        mPool.remove(task);
    }
}

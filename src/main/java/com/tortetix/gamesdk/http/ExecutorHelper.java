/*
 * Enum singleton holding one shared thread pool for background work such as FacebookManager's
 * token exchange.
 */
package com.tortetix.gamesdk.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ExecutorHelper {
	INSTANCE;
	private BlockingQueue<Runnable> taskQueue;
	private ThreadPoolExecutor executor;
	ExecutorHelper(){
		taskQueue = new LinkedBlockingQueue<Runnable>();
		// With an unbounded queue, tasks beyond the three core threads wait in line rather than
		// starting extra threads.
		executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, taskQueue);
	}
	
	public void execute(Runnable o) {
		executor.execute(o);
	}
}

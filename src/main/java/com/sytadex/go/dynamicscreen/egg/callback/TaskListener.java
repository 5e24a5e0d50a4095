/*
 * Signals that a task is done, or passes on the exception on error.
 */
package com.sytadex.go.dynamicscreen.egg.callback;

/**
 * 任务回调
 */
public interface TaskListener {
	void onDone();
	void onError(Exception e);
}

/*
 * This is a per-process singleton that becomes the default uncaught-exception handler once init
 * has been called. init must run first, because uncaughtException reads the stored context. In the
 * main process, where the process name equals the package name, the crash is reported directly. In
 * any other process the Throwable is broadcast so the main process can report it. Either way,
 * control then passes to the previously installed handler, or the process is killed when there was
 * none.
 */
package com.sytadex.go.dynamicscreen.egg.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.util.DeviceInfo;

/**
 * 统计捕获异常信息，上报信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Context context;
	/**
	 * Holds the handler that was the default before init. Call init once per process: a second
	 * call would store this handler here and make uncaughtException call itself.
	 */
	private static Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * crash的初始化
	 */
	public void init(Context context) {
		this.context = context;
		// Saved before being replaced so the crash can still be chained to the earlier handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String processName = DeviceInfo.getProcessName(context);
		if (processName.equals(context.getPackageName())) {
			CrashReporter.report(throwable);
			Log.d("Pululu", "CrashHandler" + "当前进程：" + DeviceInfo.getProcessName(context));
		} else {
			Log.i("Pululu", "CrashHandler" + "当前进程：" + DeviceInfo.getProcessName(context));
			// 非主进程的异常通过广播交给主进程上报
			Intent intent = new Intent("com.tortetix.firebase.CRASH_RECERVER");
			Bundle bundle = new Bundle();
			// Throwable is Serializable, so the whole exception, including its cause and stack,
			// travels in the intent extras.
			bundle.putSerializable("Throwable", throwable);
			intent.putExtras(bundle);
			context.getApplicationContext().sendBroadcast(intent);
		}
		throwable.printStackTrace();

		Log.e("Pululu", "异常：" + throwable);
		Log.i("Pululu", "thread id:" + Thread.currentThread().getId()
				+ "thread name:" + Thread.currentThread().getName() + ":"
				+ throwable);
		// The previous handler decides how the crash ends. With no previous handler, the process
		// kills itself instead of running on after an uncaught exception.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		} else {
			Process.killProcess(Process.myPid());
		}
	}
}

/*
 * Receives the crash broadcast that CrashHandler sends from non-main processes, reads the
 * Throwable that was serialized under the "Throwable" extra, reports it through CrashReporter and
 * logs which process handled it.
 */
package com.sytadex.go.dynamicscreen.egg.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.DynamicScreenApplication;
import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.util.DeviceInfo;

/**
 * 用来上报子进程的异常信息捕获器
 */
public class CrashBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The key must match the one CrashHandler uses with putSerializable.
		Throwable throwable = (Throwable) bundle.get("Throwable");
		CrashReporter.report(throwable);
		CrashReporter.log(Log.INFO, "Pululu", "子进程异常......");
		Context appContext = DynamicScreenApplication.getAppContext();
		Log.d("Pululu", "CrashBroadcastReceiver"
				+ "当前进程：" + DeviceInfo.getProcessName(appContext));
		Log.d("Pululu", "CrashBroadcastReceiver："+throwable);
	}
}

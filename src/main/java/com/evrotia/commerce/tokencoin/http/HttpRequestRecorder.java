/*
 * Counts requests per requesting class for debug logs; getInstance and record are both
 * synchronized, so counts stay consistent across threads.
 */
package com.evrotia.commerce.tokencoin.http;

import com.jb.ga0.commerce.util.LogUtils;

import java.util.HashMap;

/**
 * 记录各类请求的发送次数（调试用），开启日志时打印。
 */
public class HttpRequestRecorder {
	private static HttpRequestRecorder instance;

	private HashMap<String, Integer> counts = new HashMap<String, Integer>();

	public static synchronized HttpRequestRecorder getInstance() {
		if (instance == null) {
			instance = new HttpRequestRecorder();
		}
		return instance;
	}

	public synchronized void record(Class<?> requester, String detail) {
		String name = requester.getSimpleName();
		Integer count = counts.get(name);
		// Counts start at 1 and never reset, keyed by simple class name; the third call for one
		// class with detail x logs "Name #3 x".
		count = count == null ? 1 : count + 1;
		counts.put(name, count);
		if (LogUtils.sIsLog) {
			LogUtils.d("reqlog", name + " #" + count + (detail != null ? " " + detail : ""));
		}
	}
}

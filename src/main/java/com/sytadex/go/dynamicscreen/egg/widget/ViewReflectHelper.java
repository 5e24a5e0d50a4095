/*
 * Reflection helpers that reach into hidden View internals, plus a process kill. createAttachInfo
 * builds a second AttachInfo from a parent's session, window, handler and root callbacks and keeps
 * it in a static cache. getAttachInfo starts that process from a view's own field, and
 * getCachedAttachInfo hands the copy to later callers such as EPMViewRoot. updateDrawingTime
 * writes the current uptime into an AttachInfo.
 */
package com.sytadex.go.dynamicscreen.egg.widget;

import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 为了实现一些使用普通view时可以隐藏的功能，现加入一些反射的帮助方法。<br>
 * 
 */
public class ViewReflectHelper {
	/**
	 * Shared by all callers; set only when createAttachInfo succeeds and never cleared here.
	 */
	static private Object sAttachInfo;

	/**
	 * Measures the child through the parent and lays it out again around its previous center.
	 */
	public static void measureAndLayoutChild(ViewGroup parent, View child) {
		// Does nothing for null arguments, or when measureChild cannot be found.
		if (parent == null || child == null)
			return;
		Method measureChildMethod = ReflectHelper.findMethod(ViewGroup.class,
				parent, "measureChild", View.class, Integer.TYPE, Integer.TYPE);
		if (measureChildMethod != null) {
			// The parent's measured width and height go straight in as the two spec arguments of
			// measureChild.
			int width = parent.getMeasuredWidth(), height = parent
					.getMeasuredHeight();
			ReflectHelper.invoke(parent, measureChildMethod, child, width,
					height);

			// Keeps the child's old center: a child laid out at 0 to 100 and measured 60 wide is
			// placed at 20 to 80.
			int centerX = (child.getLeft() + child.getRight()) / 2;
			int centerY = (child.getTop() + child.getBottom()) / 2;
			int inLeft = centerX - child.getMeasuredWidth() / 2;
			int inTop = centerY - child.getMeasuredHeight() / 2;
			int inRight = centerX + child.getMeasuredWidth() / 2;
			int inBottom = centerY + child.getMeasuredHeight() / 2;
			child.layout(inLeft, inTop, inRight, inBottom);
		}
	}

	/**
	 * Builds a new AttachInfo from the parent's one via reflection,
	 * injects it and caches it.
	 */
	public static Object createAttachInfo(Object parentAttachInfo) {
		Object attachInfo = null;
		if (parentAttachInfo == null)
			return null;
		Class<?> attachClass = parentAttachInfo.getClass();

		Object session = ReflectHelper.getField("mSession", attachClass,
				parentAttachInfo);
		Object window = ReflectHelper.getField("mWindow", attachClass,
				parentAttachInfo);
		Object handler = ReflectHelper.getField("mHandler", attachClass,
				parentAttachInfo);
		Object rootCallbacks = ReflectHelper.getField("mRootCallbacks",
				attachClass, parentAttachInfo);

		// If any of the four fields cannot be read, nothing is built or cached.
		if (session == null || window == null || handler == null
				|| rootCallbacks == null)
			return null;

		Constructor<?> constructor = ReflectHelper.findConstructor(attachClass,
				session.getClass(), window.getClass(), handler.getClass(),
				rootCallbacks.getClass());
		attachInfo = ReflectHelper.newInstance(constructor, session, window,
				handler, rootCallbacks);
		// fall back to another constructor filled with default arguments
		if (attachInfo == null) {
			// ReflectHelper.getDefaultValue fills each argument of this constructor from the
			// parent AttachInfo and the parameter's type.
			constructor = ReflectHelper.findConstructor(attachClass);
			if (constructor != null) {
				Class<?>[] contructorParams = constructor.getParameterTypes();
				Object args[] = new Object[contructorParams.length];
				for (int i = 0; i < args.length; i++) {
					args[i] = ReflectHelper.getDefaultValue(parentAttachInfo,
							contructorParams[i]);
				}
				attachInfo = ReflectHelper.newInstance(constructor, args);
			}
		}
		if (attachInfo != null) {
			ReflectHelper.injectAttachInfo(parentAttachInfo, attachInfo);

			sAttachInfo = attachInfo;
		}
		return attachInfo;
	}

	public static Object getAttachInfo(View view) {
		Object attachInfo = ReflectHelper.getField("mAttachInfo", View.class,
				view);
		// The copy built here is only cached. The caller gets the view's own AttachInfo, or null
		// when that field is unset.
		createAttachInfo(attachInfo);
		return attachInfo;
	}

	public static void updateDrawingTime(Object attachInfo) {
		if (attachInfo != null) {
			// Stamps the drawing time with the current uptime; EPMViewRoot does this on each gated
			// draw.
			ReflectHelper.setField("mDrawingTime", attachInfo.getClass(),
					attachInfo, SystemClock.uptimeMillis());
		}
	}

	/**
	 * May return null until createAttachInfo has succeeded.
	 */
	public static Object getCachedAttachInfo() {
		return sAttachInfo;
	}

	public static void killApp() {
		UtilsPreferences pres = UtilsPreferences.getInstance();
		// The flag is stored first; once killProcess ends this process, nothing after it runs.
		pres.setBoolean("key_kill_progress", true);
		killProcess(Process.myPid());
	}

	public static void killProcess(int pid) {
		Log.i("ggheart", "=========killprocess " + Process.myPid() + " for some reason:");
		// The exception is never thrown; printing it logs the caller's stack before the process
		// ends.
		Exception e = new Exception();
		e.printStackTrace();
		Process.killProcess(pid);
	}
}

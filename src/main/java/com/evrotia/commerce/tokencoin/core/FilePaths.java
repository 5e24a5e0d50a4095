/*
 * Builds the path of a "baseprocess" entry inside the app's private "tokencoin" directory, which
 * getDir creates if missing.
 */
package com.evrotia.commerce.tokencoin.core;

import android.content.Context;

import com.jb.ga0.commerce.util.LogUtils;

import java.io.File;

/**
 * 路径
 * 
 */
public class FilePaths {

	static {
		LogUtils.e("hzw", "outer:" + false);
	}

	/**
	 * 返回应用私有目录 tokencoin 下的 baseprocess 路径
	 */
	public static String getBaseProcessPath(Context context) {
		File tempPath = context.getDir("tokencoin", Context.MODE_PRIVATE);
		return new File(tempPath, "baseprocess").getAbsolutePath();
	}
}

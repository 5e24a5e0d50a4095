/*
 * Reads product config values by resource name at runtime. getId resolves the name and type inside
 * the app's own package, and each getter reads the typed value from that id. A missing entry fails
 * at once with a NotFoundException that names its type and name.
 */
package com.evrotia.commerce.tokencoin.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 读取产品配置：cfg_tokencoin_* 作为应用资源（string、integer、bool）提供。
 * 缺少的配置项抛出 Resources.NotFoundException。
 */
public class ConfigReader {
	private static ConfigReader instance;

	private Context context;

	private ConfigReader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ConfigReader getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigReader(context);
		}
		return instance;
	}

	public String getString(String name) {
		return context.getResources().getString(getId(name, "string"));
	}

	public int getInteger(String name) {
		return context.getResources().getInteger(getId(name, "integer"));
	}

	public boolean getBoolean(String name) {
		return context.getResources().getBoolean(getId(name, "bool"));
	}

	private int getId(String name, String type) {
		// getIdentifier returns 0 when there is no such resource; for example,
		// getInteger("cfg_tokencoin_x") looks up integer/cfg_tokencoin_x.
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException("missing config: " + type + "/" + name);
		}
		return id;
	}
}

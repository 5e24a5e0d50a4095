/*
 * Process-wide holder of numbered on/off slots stored through ConfigManager, where a slot holds 1
 * for on and 0 for off. Getters compare the slot to 1 and setters write 1 or 0. Slot 6, the
 * encryption switch, is read once at construction and cached in encrypted. All other slots are
 * read from the store on every call.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.Context;

/**
 * 
 * <br>[功能简述] 状态值的配置类
 *
 */
public class StatusFlags
{
	private ConfigManager store;
	
	private static StatusFlags instance;
	private boolean encrypted;
	/**
	 * The first caller's context builds the instance, and later contexts are ignored.
	 */
	public static synchronized StatusFlags getInstance(Context context)
	{
		if (instance == null) {
			instance = new StatusFlags(context);
		}
		return instance;
	}
	
	private StatusFlags(Context context) {
		this.store = new ConfigManager(context);
		load();
	}
	private void load() {
		if (store != null) {
			// Any slot value other than 1 counts as off, e.g. 0 or 2 gives false.
			encrypted = store.getConfigFlag(6) == 1;
		}
	}
	public boolean isReady() {
		return true;
	}
	
	public void setFlag1(boolean flag) {
		if (store != null) {
			store.setConfigFlag(1, flag ? 1 : 0);
		}
	}
	
	public boolean getFlag2() {
		return store != null ? store.getConfigFlag(2) == 1 : false;
	}
	public void setFlag2(boolean flag) {
		if(store != null) {
			store.setConfigFlag(2, flag ? 1 : 0);
		}
	}
	
	public boolean getEncrypted() {
		return this.encrypted;
	}
	/**
	 * The store and the cache change together, so getEncrypted keeps matching slot 6.
	 */
	public void setEncrypted(boolean v) {
		if (store != null) {
			store.setConfigFlag(6, v ? 1 : 0);
			this.encrypted = v;
		}
	}
	
	public boolean getFlag3() {
		try {
			return store != null ? store.getConfigFlag(3) == 1 : false;
		} catch (Exception e) {
			
		}
		return false;
	}
	public void setFlag3(boolean flag) {
		if(store != null) {
			store.setConfigFlag(3, flag ? 1 : 0);
		}
	}
	// 未读取到配置时默认为true
	public boolean getFlag8() {
		boolean flag = true;
		try {
			// Example: slot 8 holding 0 gives false, and 1 gives true; only an exception from the
			// store keeps the default.
			if (store != null && store.getConfigFlag(8) != 1) {
				flag = false;
			}
		} catch (Exception e) {
			
		}
		return flag;
	}
	public void setFlag8(boolean flag) {
		if(store != null) {
			store.setConfigFlag(8, flag ? 1 : 0);
		}
	}
	
	public boolean getFlag4() {
		// Unlike getFlag8, a failed read here gives false.
		try {
			return store != null ? store.getConfigFlag(4) == 1 : false;
		} catch (Exception e) {
			
		}
		return false;
	}
	public void setFlag4(boolean flag) {
		try {
			if(store != null) {
				store.setConfigFlag(4, flag ? 1 : 0);
			}
		} catch (Exception e) {
			
		}
	}
	public boolean getFlag5() {
		try {
			return store != null ? store.getConfigFlag(5) == 1 : false;
		} catch (Exception e) {
			
		}
		return false;
	}
	public void setFlag5(boolean flag) {
		try {
			if(store != null) {
				store.setConfigFlag(5, flag ? 1 : 0);
			}
		} catch (Exception e) {
			
		}
	}

	// Named members used by callers, on the numbered slots as SettingActivity and MainActivity use them:
	// 1 purchased, 2 side-pet service, 3 notification, 4 hatched, 8 sound.
	public void setPurchased(boolean flag) {
		setFlag1(flag);
	}
	public void setServiceEnabled(boolean flag) {
		setFlag2(flag);
	}
	public boolean isNotificationEnabled() {
		return getFlag3();
	}
	public boolean hasNotification() {
		return getFlag3();
	}
	public boolean isEggHatched() {
		return getFlag4();
	}
	public void setHatched(boolean flag) {
		setFlag4(flag);
	}
	public void setGameStarted(boolean flag) {
		setFlag4(flag);
	}
	public boolean isSoundEnabled() {
		return getFlag8();
	}
	
}

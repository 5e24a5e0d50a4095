/*
 * Holds the ad switch settings last fetched from the server, cached in memory and mirrored in a
 * private preferences file so they survive restarts. One shared instance loads every value from
 * that file when it is first requested. saveSwitchState overwrites memory and file together, and
 * the full-ad flag is written through its own setter.
 */
package com.sytadex.go.dynamicscreen.egg.gms.admob;

import android.content.Context;

public class AdmobSwitchState {

    private static AdmobSwitchState instance;

	private SharedPrefsHelper prefs;

    private boolean switchStart;
    private boolean switchOver;
    private int adLimit;
    private int perTime;
    private long timestamp;
    private boolean switchFullAd=false;

	public boolean isSwitchFullAd() {
		return switchFullAd;
	}

	public void setSwitchFullAd(boolean switchFullAd) {
		prefs.putBoolean("switch_state_full_ad", switchFullAd);
		this.switchFullAd = switchFullAd;
	}

	public boolean isSwitchStart() {
        return switchStart;
    }

    public boolean isSwitchOver() {
        return switchOver;
    }

    public long getTimestamp(){
        return timestamp;
    }

    /**
     * Keys missing from the file default to false or zero, so a fresh install reports both
     * switches off and a timestamp of 0.
     */
    private AdmobSwitchState(Context ctx) {
    	prefs = new SharedPrefsHelper(ctx, "admob_util_sp");
        adLimit = prefs.getInt("adlimit", 0);
        perTime = prefs.getInt("pertime", 0);
        timestamp = prefs.getLong("timestamp", 0);
        switchStart = prefs.getBoolean("switch_state_start", false);
        switchOver = prefs.getBoolean("switch_state_over", false);
        switchFullAd = prefs.getBoolean("switch_state_full_ad", false);
    }

    public static AdmobSwitchState getInstance(Context ctx) {
        // The context passed on the first call is the one kept, and contexts from later callers
        // are ignored.
        if (instance == null) {
            instance = new AdmobSwitchState(ctx);
        }
        return instance;
    }

    public void saveSwitchState(boolean switchStart, boolean switchOver, int adLimit, int perTime, long timestamp){
        this.switchStart = switchStart;
        this.switchOver = switchOver;
        this.adLimit = adLimit;
        this.perTime = perTime;
        this.timestamp = timestamp;

        prefs.putBoolean("switch_state_start", switchStart);
        prefs.putBoolean("switch_state_over", switchOver);
        prefs.putInt("adlimit", this.adLimit);
        prefs.putInt("pertime", this.perTime);
        prefs.putLong("timestamp", timestamp);
    }
}

/*
 * Keeps user and game settings as process-wide static fields with no methods. Each value starts
 * from its initializer when the class loads, and nothing in this class saves or restores it.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

/**
 * 游戏设置
 */
public class GameSettings {

    /**
     * 是否开启声音
     */
    public static boolean soundEnabled = true;

    /**
     * 当前使用者
     */
    public static String userId = null;

    /**
     * 是否开启音乐
     */
    public static boolean musicEnabled = true;

    /**
     * 是否开启震动
     */
    public static boolean vibrateEnabled = true;
    public static boolean hintEnabled = true;
    public static int language = 0;
    public static String gameVersion = null;
    /**
     * This is a separate field from GameInfo.autoSave, which starts true; nothing here links the
     * two.
     */
    public static boolean autoSave = false;

    /**
     * 音乐音量
     */
    public static int musicVolume = 0;

    /**
     * 音效音量
     */
    public static int soundVolume = 0;
    /**
     * 游戏速度
     */
    public static int difficulty = 0;

    /**
     * 最大速度
     */
    public static int maxSpeed = 100;

    /**
     * 教程是否显示
     */
    public static boolean isTutorialShown = true;
    public static boolean isMuted = false;
    public static boolean isPaused = false;
    public static boolean isLocked = false;
    public static boolean isAdShown = false;
    public static boolean isDebug = false;

}

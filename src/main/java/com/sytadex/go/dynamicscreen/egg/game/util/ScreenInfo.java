/*
 * Holds screen metrics shared across the game, with defaults of a 720×1280 screen and unit scale
 * until other values are assigned.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

/**
 * 屏幕信息
 */
public class ScreenInfo {

    /** 可用
     * 屏幕宽度 */
    public static int screenWidth = 720;
    /** 可用
     * 屏幕高度 */
    public static int screenHeight = 1280;
    public static int topInset = 0;
    /**
     * X轴方向缩放比例
     */
    public static float scaleX = 1;
    /**
     * Y轴方向缩放比例
     */
    public static float scaleY = 1;
    /**
     * 速度系数
     */
    public static float speedFactor = 10;
}

package com.sytadex.go.dynamicscreen.egg.game.util;

/**
 * 表示游戏的状态
 */
public enum GameStatus {
    /**
     * 准备阶段
     */
    READY,
    /**
     * 游戏进行中
     */
    PLAY,

    /**
     * 暂停中
     */
    PAUSE,

    /**
     * 从暂停状态恢复
     */
    RESUME,

    /**
     * 游戏结束
     */
    OVER,
    /**
     * 显示结果
     */
    RESULT;

    /**
     * 游戏结束后是否可以继续
     */
    public static boolean sIsResumable = true;

    /**
     * A single global status shared by the whole game. It starts at READY.
     */
    public static GameStatus sStatus = READY;

    /**
     * Records whether the game may continue after ending.
     */
    public static void over(boolean IsResumable) {
        sIsResumable = IsResumable;
        sStatus = OVER;
    }

    /**
     * 游戏是否进行中
     * @return true 游戏进行中
     */
    public static boolean isPlay() {
        return sStatus == PLAY;
    }

    /**
     * 游戏是否结束
     * @return true 游戏是否结束
     */
    public static boolean isOver() {
        return sStatus == OVER;
    }

    /**
     * 游戏是否等待中
     * @return true 游戏等待中
     */
    public static boolean isWaiting() {
        // RESUME counts as waiting, the same as READY.
        return sStatus == READY || sStatus == RESUME;
    }

    /**
     * 显示结果页面
     */
    public static void result() {
        sStatus = RESULT;
    }

}

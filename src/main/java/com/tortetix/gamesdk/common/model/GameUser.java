package com.tortetix.gamesdk.common.model;

/**
 * The current game user: its openId, and the account uid when a login is stored (null or empty otherwise).
 */
public class GameUser {
    private final String openId;
    private String uid;

    public GameUser(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

package com.tortetix.gamesdk.common.user;

import com.tortetix.gamesdk.common.model.LoginResult;

/**
 * The login user as the login flow fills it in; the login callback hands it on as its LoginResult.
 */
public class UserInfo extends LoginResult {

    public void setToken(String token) {
        this.accessToken = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** The Facebook user id. */
    public void setId(String id) {
        this.id = id;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}

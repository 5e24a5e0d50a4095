package com.tortetix.gamesdk.common.model;

/**
 * The user a login yields. The field names are also what the app reads when it writes the result out as JSON (id
 * and name of the Facebook user).
 */
public class LoginResult {
    protected String openId;
    protected String accessToken;
    /** The Facebook user id. */
    protected String id;
    protected String name;
    protected String avatarUrl;
    protected String link;

    public String getOpenId() {
        return openId;
    }

    /** The game SDK's token of the account (not the Facebook token). */
    public String getAccessToken() {
        return accessToken;
    }

    public String getFacebookId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The profile link; the Facebook login does not fill it, so it may be null. */
    public String getLink() {
        return link;
    }
}

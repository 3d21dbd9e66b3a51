package com.vivo.sdkplugin.account;

/**
 * A signed-in platform user: uid, display name, the open ids the game sees and the two tokens
 * (the game's login token and the platform's own vivo token).
 */
public class UserInfo {
    private final String uid;
    private final String name;
    private final String openId;
    private final String subOpenId;
    private final String token;
    private final String vivoToken;

    public UserInfo(String uid, String name, String openId, String subOpenId, String token, String vivoToken) {
        this.uid = uid;
        this.name = name;
        this.openId = openId;
        this.subOpenId = subOpenId;
        this.token = token;
        this.vivoToken = vivoToken;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSubOpenId() {
        return subOpenId;
    }

    public String getToken() {
        return token;
    }

    public String getVivoToken() {
        return vivoToken;
    }
}

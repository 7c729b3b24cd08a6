package com.ralnevan.ww.android;

public final class AppConfig {
    
    private String sessionKey;
    private String avatarUrl;
    private String nickname;
    private String region;
    private String userId;
    private String email;
    
    public final String getUserId() {
        return this.userId;
    }
    
    public final String getNickname() {
        return this.nickname;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setUserId(final String id) {
        this.userId = id;
    }
    
    public final void setNickname(final String name){
        this.nickname = name;
    }
    
    public final void setEmail(final String email){
        this.email = email;
    }
    
    public final void setRegion(final String region) {
        this.region = region;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final void setAvatarUrl(final String avatarUrl) {
       this.avatarUrl = avatarUrl;
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    public final void setSessionKey(final String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public final String getAppKey() {
        return this.nickname;
    }

    public final String getAppId() {
        return this.nickname;
    }

    public final String getAppVersion() {
        return this.avatarUrl;
    }

    public final String getServerEnvironment() {
        return this.userId;
    }

    public final String getEnvironment() {
        return this.sessionKey;
    }

    public final String getConsumerKey() {
        return this.email;
    }

    public final String getConsumerSecret() {
        return this.region;
    }

}

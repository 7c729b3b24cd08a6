/*
 * Holds app settings as mutable strings that are filled through setters and read through getters.
 * Nothing is validated and there are no defaults, so each getter returns null until its setter has
 * run. Several getters read a field under a different name, as noted at each one.
 */
package com.ralnevan.ww.android;

public final class AppConfig {
    
    private String bankServerUrl;
    private String appVersion;
    private String appKey;
    private String consumerSecret;
    private String socialServerUrl;
    private String consumerKey;
    
    public final void setSocialServerUrl(final String url) {
        this.socialServerUrl = url;
    }
    
    public final void setAppKey(final String appKey){
        this.appKey = appKey;
    }
    
    public final void setConsumerKey(final String consumerKey){
        this.consumerKey = consumerKey;
    }
    
    public final void setConsumerSecret(final String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public final void setAppVersion(final String appVersion) {
       this.appVersion = appVersion;
    }

    public final void setBankServerUrl(final String bankServerUrl) {
        this.bankServerUrl = bankServerUrl;
    }

    public final String getAppKey() {
        return this.appKey;
    }

    /**
     * Returns appKey, the same value getAppKey returns; there is no separate id field.
     */
    public final String getAppId() {
        return this.appKey;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    /**
     * Returns the value stored by setSocialServerUrl.
     */
    public final String getServerEnvironment() {
        return this.socialServerUrl;
    }

    /**
     * Returns the value stored by setBankServerUrl.
     */
    public final String getEnvironment() {
        return this.bankServerUrl;
    }

    public final String getConsumerKey() {
        return this.consumerKey;
    }

    public final String getConsumerSecret() {
        return this.consumerSecret;
    }

}

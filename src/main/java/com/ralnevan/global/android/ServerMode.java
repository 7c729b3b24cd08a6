/*
 * Lists the backend environments a game can choose, each carrying four host strings: social, bank,
 * assets and web view. RalnevanImpl.initialize copies the social and bank hosts into AppConfig and
 * maps the mode to an analytics target. TESTING and the three modes after it are not among those
 * mapped, so initialize skips reporter setup for them.
 */
package com.ralnevan.global.android;

import android.content.Context;

import com.ralnevan.annotations.proguard.PublicAPI;

@PublicAPI
public enum ServerMode {
    PRODUCTION("app.platform.example", "bank.platform.example", "assets.platform.example",
            "prod.web.platform.example"),
    SANDBOX("app-sandbox.platform.example", "bank-sandbox.platform.example", "assets-sandbox.platform.example",
            "sandbox.web.platform.example"),
    PRODUCTION_STAGING("app.staging.platform.example", "bank.staging.platform.example",
            "assets.staging.platform.example", "staging.web.platform.example"),
    SANDBOX_STAGING("app-sandbox.staging.platform.example", "bank-sandbox.staging.platform.example",
            "assets-sandbox.staging.platform.example", "staging.web.platform.example"),
    TESTING("", "", "", ""),
    PRODUCTION_WITHOUT_SSL("", "", "", ""),
    SANDBOX_TESTING("", "", "", ""),
    SANDBOX_DEVELOPMENT("", "", "", "");

    /**
     * Assigned only in the constructor; the getters return them exactly as passed, with no scheme
     * or path added.
     */
    private String socialServerUrl;
    private String bankServerUrl;
    private String assetsServerUrl;
    private String webviewUrl;

    private ServerMode(String socialServerUrl, String bankServerUrl, String assetsServerUrl,
            String webviewUrl) {
        this.socialServerUrl = socialServerUrl;
        this.bankServerUrl = bankServerUrl;
        this.assetsServerUrl = assetsServerUrl;
        this.webviewUrl = webviewUrl;
    }

    public final String getSocialServerUrl() {
        return socialServerUrl;
    }

    public final String getBankServerUrl() {
        return bankServerUrl;
    }

    public final String getAssetsServerUrl() {
        return assetsServerUrl;
    }

    /**
     * Returns the stored web view host; the context argument does not change the result.
     */
    public final String getWebviewUrl(Context context) {
        return webviewUrl;
    }
}

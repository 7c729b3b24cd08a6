/*
 * WebView set up for the dialog's pages. Cookie syncing starts on construction; JavaScript and DOM
 * storage are enabled, with a private localstorage directory as the database path; scrollbars are
 * hidden and the background is transparent. On each configuration change it calls the page's
 * onOrientationScreen function with the new orientation number.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralnevan.global.android.util.Logger;

@SuppressLint("ViewConstructor")
public class RalnevanWebView extends WebView {

    public RalnevanWebView(Context context) {
        super(context);
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();

        setVerticalScrollbarOverlay(true);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setLightTouchEnabled(true);
        getSettings().setDomStorageEnabled(true);

        // set database for localstorage
        String databasePath = getContext().getApplicationContext().getDir("localstorage", 0).getPath();
        getSettings().setDatabasePath(databasePath);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setBackgroundColor(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is passed as a quoted number, so Configuration.ORIENTATION_LANDSCAPE
        // produces "javascript:onOrientationScreen("2");".
        String script = "javascript:onOrientationScreen(\"" + newConfig.orientation + "\");";
        Logger.debug(LOG_TAG, script);
        loadUrl(script);
    }

    private static final String LOG_TAG = RalnevanWebView.class.getSimpleName();
}

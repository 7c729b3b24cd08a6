/*
 * Full-screen, title-less dialog that hosts a RalnevanWebView wired to an NgCoreWebViewClient and
 * a RalnevanChromeClient, and loads the page for one RalnevanWebManager.Action. show builds the
 * URL from the server's webview host, the action, app key, SDK version, OS release and device
 * model, then appends the locale and the caller's params as query pairs. When the dialog stops, it
 * cancels the chrome client's load timer. Unless closeQuietly was used, it also reports error
 * 20003 to RalnevanWebManager.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class RalnevanWebDialog extends Dialog {
    public RalnevanWebDialog(Activity activity, RalnevanWebManager.Action action, HashMap<String, String> params) {
        super(activity, android.R.style.Theme_Panel);
        this.action = action;
        this.params = params;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = new RalnevanWebView(activity);
        webViewClient = new NgCoreWebViewClient(activity, this);
        chromeClient = new RalnevanChromeClient(activity, this);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        container = new LinearLayout(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(webView, layoutParams);
        setContentView(container, layoutParams);

        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // A transparent window pairs with the web view's transparent background, so nothing opaque
        // covers the activity while the view stays hidden during loading.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(LOG_TAG, "keyCode: " + keyCode);
        // Back goes to the web view client and search is swallowed by returning true. No key
        // reaches Dialog's own onKeyDown, because super is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // back key
            webViewClient.sendBackKeyDown(webView);
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

    /**
     * True until closeQuietly clears it; onStop reports 20003 only while it is set.
     */
    boolean reportOnStop = true;

    public final void closeQuietly() {
        // The flag must be cleared before dismiss, because dismiss leads to onStop.
        reportOnStop = false;
        dismiss();
    }

    @Override
    protected void onStop() {
        // The timer is cancelled on every stop, so a closed dialog can no longer fire the load
        // timeout.
        chromeClient.cancelTimeout();
        if (reportOnStop) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("error", "20003");
            params.put("status", "error");
            RalnevanWebManager.handleResponse(params, false);
        }
    }

    @Override
    public void show() {
        String paramsString = "";
        // Each param becomes "&key=value", with both sides URL-encoded and a null value sent as
        // empty; names that encode to empty are skipped. For example, {a: "x y"} adds "&a=x+y"
        // after the locale, and pairs follow HashMap order.
        if (params != null && params.size() > 0) {
            try {
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String name = keys.next();
                    String key = URLEncoder.encode(name, "UTF-8");
                    if (key == null || "".equals(key)) {
                        continue;
                    }
                    paramsString += "&";
                    String value = params.get(name);
                    value = (value == null) ? "" : value;
                    paramsString += key + "=" + URLEncoder.encode(value, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding failure reports 20003 and returns before super.show, so the dialog
                // never appears.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("error", "20003");
                params.put("status", "error");
                RalnevanWebManager.handleResponse(params, false);
                return;
            }
        }

        String base = RalnevanImpl.getInstance().getServerMode().getWebviewUrl(RalnevanImpl.getInstance().getApplicationContext());
        try {
            // The locale is appended as Locale.toString() without encoding, so en_US gives
            // "?locale=en_US".
            String url =
                    "https://" + base + "/" + RalnevanWebManager.Action.getValue(action) + "/"
                            + URLEncoder.encode(Ralnevan.getInstance().getAppKey(), "utf-8") + "/"
                            + URLEncoder.encode(Ralnevan.getInstance().getSDKVersion(), "utf-8") + "/"
                            + URLEncoder.encode(Build.VERSION.RELEASE, "utf-8") + "/"
                            + URLEncoder.encode(Build.MODEL, "utf-8") + "?locale=" + Locale.getDefault() + paramsString;
            Logger.debug(LOG_TAG, "launch url: " + url);
            webView.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("error", "20003");
            params.put("status", "error");
            RalnevanWebManager.handleResponse(params, false);
            return;
        }

        super.show();
    }

    private RalnevanWebView webView;
    private NgCoreWebViewClient webViewClient;
    private RalnevanChromeClient chromeClient;
    private RalnevanWebManager.Action action;
    private HashMap<String, String> params;
    private LinearLayout container;

    private static final String LOG_TAG = RalnevanWebDialog.class.getSimpleName();
}

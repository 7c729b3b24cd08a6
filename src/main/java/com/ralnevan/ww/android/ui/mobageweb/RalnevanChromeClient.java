/*
 * Ties a RalnevanWebDialog's page to native behaviour. Console output goes to Logger at a matching
 * level, and alert and confirm calls become native dialogs that settle the page's JsResult. A
 * 15-second Timer watches loading: it is armed in the constructor and re-armed on every progress
 * update below 100. It fires only when no progress arrives for 15 seconds, and then cancels the
 * dialog and reports an error through RalnevanWebManager.handleResponse. The dialog calls
 * cancelTimeout when it stops, so a closed dialog stops the pending timeout.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.util.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Forwards JavaScript console messages to the log, shows JavaScript alert and confirm dialogs
 * and reports an error when loading does not progress in time.
 */
public class RalnevanChromeClient extends WebChromeClient {
    /**
     * This first timer covers the wait before any progress callback, using the same 15000 ms
     * window as onProgressChanged.
     */
    public RalnevanChromeClient(Activity activity, RalnevanWebDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(), 15000);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Every message is consumed here by returning true and is tagged with its source and line.
        // ERROR and WARNING keep their level, and all other levels go to debug.
        String errorMessage =
                "RalnevanWeb : " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId();
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Logger.error(LOG_TAG, errorMessage);
        } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
            Logger.warn(LOG_TAG, errorMessage);
        } else {
            Logger.debug(LOG_TAG, errorMessage);
        }
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Logger.debug(LOG_TAG, "WebContentProgress: " + newProgress);
        // Any progress report cancels the pending timeout first. At 100 the view is shown and no
        // timer is armed; otherwise the view is hidden and a fresh 15-second window starts. For
        // example, reports of 10, 40 and 100 leave no timer running.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (newProgress == 100) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimeoutTask(), 15000);
        }
    }

    /** Stops the load timer, once the dialog is closed. */
    final void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.debug(LOG_TAG, "alert : " + message);
        AlertPopup alertDialog = new AlertPopup(message, result);
        // Returning true tells WebView the app shows the dialog itself, so the page waits until
        // the JsResult is confirmed or cancelled.
        alertDialog.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Logger.debug(LOG_TAG, "confirm : " + message);
        ConfirmDialog confirmDialog = new ConfirmDialog(message, result);
        confirmDialog.show();
        return true;
    }

    /**
     * Each way out settles the JsResult. OK confirms, while Cancel, back and a dialog cancel all
     * cancel, so the page's confirm() is true only after OK.
     */
    private final class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {
        JsResult result;

        public ConfirmDialog(String message, JsResult result) {
            super(activity);
            this.result = result;
            setTitle(RalnevanImpl.getInstance().getContext()
                    .getString(RalnevanResource.getResourceId("ralnevan_confirm")));
            setMessage(message);
            String ok =
                    RalnevanImpl.getInstance().getContext().getString(RalnevanResource.getResourceId("ralnevan_ok"));
            String cancel =
                    RalnevanImpl.getInstance().getContext()
                            .getString(RalnevanResource.getResourceId("ralnevan_cancel"));
            setButton(BUTTON_POSITIVE, ok, this);
            setButton(BUTTON_NEGATIVE, cancel, this);
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
        }

        @Override
        public final void onBackPressed() {
            result.cancel();
            super.onBackPressed();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (which == BUTTON_POSITIVE) {
                result.confirm();
            } else if (which == BUTTON_NEGATIVE) {
                result.cancel();
            }
        }
    }

    /**
     * An alert has a single outcome, so the button, back and a dialog cancel all confirm the
     * result.
     */
    private final class AlertPopup extends AlertDialog implements DialogInterface.OnClickListener {
        JsResult result;

        public AlertPopup(String message, JsResult result) {
            super(activity);
            this.result = result;
            setTitle("Alert");
            setMessage(message);
            String ok =
                    RalnevanImpl.getInstance().getContext().getString(RalnevanResource.getResourceId("ralnevan_ok"));
            setButton(BUTTON_NEUTRAL, ok, this);
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.confirm();
                }
            });
        }

        @Override
        public final void onBackPressed() {
            result.confirm();
            super.onBackPressed();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            result.confirm();
        }
    }

    /**
     * Null whenever no timeout is pending. A new Timer is created each time because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer timeoutTimer;
    private RalnevanWebDialog dialog;
    public final class TimeoutTask extends TimerTask {
        @Override
        public final void run() {
            // Runs on the Timer's own thread, not the UI thread. It reports status error with
            // error 10002 and passes true to handleResponse, where the dialog's stop report passes
            // false.
            dialog.cancel();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("status", "error");
            params.put("error", "10002");
            RalnevanWebManager.handleResponse(params, true);
        }
    }

    private Activity activity;
    private static final String LOG_TAG = RalnevanChromeClient.class.getSimpleName();
}

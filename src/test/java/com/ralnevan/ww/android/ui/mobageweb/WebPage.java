package com.ralnevan.ww.android.ui.mobageweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.global.android.lang.DismissableAPIStatus;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the platform's page in the web screen showing now (under Robolectric the WebView loads nothing): reads the
 * URL the SDK loaded, sends the ngcore:// calls a page sends to the dialog's NgCoreWebViewClient, and reads the
 * answers the SDK loads back as javascript:respondToWeb("id", "status", json).
 */
public final class WebPage {

	final RalnevanWebDialog dialog;
	final WebView view;
	final NgCoreWebViewClient client;
	final RalnevanChromeClient chrome;
	/** The page URL the dialog loaded. */
	public final Uri url;

	/**
	 * Reads the dialog's private webView field. The clients are whatever the dialog set on the
	 * view, cast to the SDK's types.
	 */
	private WebPage(RalnevanWebDialog dialog) {
		this.dialog = dialog;
		this.view = ReflectionHelpers.getField(dialog, "webView");
		this.client = (NgCoreWebViewClient) shadowOf(view).getWebViewClient();
		this.chrome = (RalnevanChromeClient) shadowOf(view).getWebChromeClient();
		// Read once: later answers replace the last loaded URL, so this field keeps the page URL.
		this.url = Uri.parse(shadowOf(view).getLastLoadedUrl());
	}

	/** The web screen just shown (once it shows), its page not loaded yet. */
	static WebPage showing() {
		// Waits for both conditions, because a screen that has been created but not yet shown
		// would fail the reads that follow.
		NativeSide.awaitTrue("a web screen to show", () -> ShadowDialog.getLatestDialog() instanceof RalnevanWebDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return new WebPage((RalnevanWebDialog) ShadowDialog.getLatestDialog());
	}

	/** The web screen just shown, with its page loaded (as a loaded page does, this stops the 15 s load timer). */
	public static WebPage loaded() {
		WebPage page = showing();
		// Progress 100 is the finished load that stops the timer.
		page.chrome.onProgressChanged(page.view, 100);
		return page;
	}

	/**
	 * Ends a screen that a test left showing (static state outlives a test), with its callback, and stops the 15 s
	 * load timer of the latest screen, which would otherwise end a later test's screen.
	 */
	public static void endAnyScreen() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// Only the SDK's web dialog has this field. Any other latest dialog, or none, skips the
		// timer.
		WebView view = latest instanceof RalnevanWebDialog ? ReflectionHelpers.getField(latest, "webView") : null;
		Timer timer = view == null ? null : ReflectionHelpers.getField(shadowOf(view).getWebChromeClient(), "timeoutTimer");
		// The timer is canceled before the manager finishes, so it cannot fire into a later test.
		if (timer != null) {
			timer.cancel();
		}
		if (RalnevanWebManager.isRunning()) {
			// Ends with error so a pending callback is answered and not left waiting.
			RalnevanWebManager.finish(DismissableAPIStatus.error, null, null);
		}
	}

	/** Sends ngcore://method/id?query as the page does. */
	void send(String method, String id, String query) {
		assertTrue(client.shouldOverrideUrlLoading(view, "ngcore://" + method + "/" + id + (query == null ? "" : "?" + query)));
	}

	/** Ends the screen as the page does. */
	public void close(String query) {
		send("closeWebView", "0", query);
		// Lets the callback reach the native side before the test checks it.
		NativeSide.idleBriefly();
	}

	/** Sends a bridge call and waits for the SDK's answer: {status, json}. */
	Object[] call(String method, String id, String query) throws JSONException {
		send(method, id, query);
		return answer(id);
	}

	/** Waits for the SDK's answer to the call with this id: {status, json}. */
	Object[] answer(String id) throws JSONException {
		String prefix = "javascript:respondToWeb(\"" + id + "\", \"";
		// String.valueOf copes with no URL being loaded yet.
		NativeSide.awaitTrue("the SDK's answer to " + id, () -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(prefix));
		String rest = shadowOf(view).getLastLoadedUrl().substring(prefix.length());
		int quote = rest.indexOf('"');
		// The status ends at the next quote, and the json starts 3 characters after it, skipping
		// the quote, comma and space. The json also drops the last two characters. For example,
		// with rest 200", {}); the status is 200 and the json is {}.
		return new Object[] {rest.substring(0, quote), new JSONObject(rest.substring(quote + 3, rest.length() - 2))};
	}
}

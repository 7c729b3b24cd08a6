/*
 * Starts each of the platform's web screens as the game does, plays the page through WebPage, and
 * checks the URL it loaded and what the native callback receives. page() checks the URL pattern
 * plus query parameters given as key, value pairs. result() waits for a callback by name and
 * checks its status (argument 2) and error code (argument 3). Other tests cover how closeWebView
 * queries map to error codes, a second screen refused while one runs, a screen dismissed outside
 * the page, a finishing activity, and pages that fail to load or time out. Any screen is ended
 * before and after each test, because a running screen and its load timer outlive a test.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralnevan.android.ndk.interop.AuthProxies;
import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowAuthProxies;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.android.ndk.interop.SocialServiceProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.testing.SdkTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J30: the platform's web screens, started as the game starts them, ended by the played page. */
@RunWith(SdkTestRunner.class)
@Config(shadows = {ShadowSocialServiceProxies.class, ShadowAuthProxies.class})
public class WebScreenTest {

	private Activity activity;

	@Before
	public void launch() {
		WebPage.endAnyScreen();
		activity = TestGame.launch().get();
	}

	@After
	public void endScreen() {
		WebPage.endAnyScreen();
	}

	/** Checks the page URL: https://<SANDBOX webview host>/<action>/<appKey>/<sdkVersion>/<release>/<model>?k=v. */
	private static WebPage page(String action, String... query) {
		// loaded() also stops the load timer, so the page can be checked without racing the
		// timeout.
		WebPage page = WebPage.loaded();
		assertEquals("https", page.url.getScheme());
		assertEquals("sandbox.web.platform.example", page.url.getHost());
		// The path segments are the action, the app key, the SDK version, the OS release and the
		// device model, in that order.
		assertEquals(Arrays.asList(action, TestGame.APP_KEY, "2.5.1", Build.VERSION.RELEASE, Build.MODEL), page.url.getPathSegments());
		assertNotNull(page.url.getQueryParameter("locale"));
		// query alternates keys and values. Keys and values such as invite/code and a&b=c come
		// back unchanged, which shows they were escaped in the URL.
		for (int i = 0; i < query.length; i += 2) {
			assertEquals(query[i + 1], page.url.getQueryParameter(query[i]));
		}
		return page;
	}

	private static Object[] result(String callback, Object status, Integer errorCode) {
		Object[] args = NativeSide.await(callback);
		assertEquals(status, args[2]);
		// A null error argument maps to a null code, so passing null asserts that no error was
		// reported.
		assertEquals(errorCode, args[3] == null ? null : ((Error) args[3]).getCode());
		return args;
	}

	@Test
	public void eachScreenLoadsItsPageAndReturnsWhatThePageReturned() {
		Service.executeLogin(activity, new SocialServiceProxies.executeLoginCallback_Proxy(1, 2));
		page("login").close("status=success");
		result("executeLoginCallback", CancelableAPIStatus.success, null);

		Service.executeLoginWithParams(activity, Arrays.asList("invite/code", "from"), Arrays.asList("a&b=c", "ad"),
				new SocialServiceProxies.executeLoginWithParamsCallback_Proxy(1, 2));
		// Login maps a dismissed page to cancel, while the promotions screen below keeps dismiss,
		// because the callbacks use different status types.
		page("login", "invite/code", "a&b=c", "from", "ad").close("status=dismiss");
		result("executeLoginWithParamsCallback", CancelableAPIStatus.cancel, null);

		Service.executeLogout(activity, new SocialServiceProxies.executeLogoutCallback_Proxy(1, 2));
		page("logout").close("status=success");
		result("executeLogoutCallback", SimpleAPIStatus.success, null);

		Auth.executeUserUpgrade(activity, new AuthProxies.executeUserUpgradeCallback_Proxy(1, 2));
		// An error close hands its error parameter to the callback as the error code, here 401.
		page("userUpgrade").close("status=error&error=401");
		result("executeUserUpgradeCallback", CancelableAPIStatus.error, 401);

		Auth.executeUserUpgradeWithParams(activity, Collections.singletonList("grade"), Collections.singletonList("2"),
				new AuthProxies.executeUserUpgradeWithParamsCallback_Proxy(1, 2));
		page("userUpgrade", "grade", "2").close("status=dismiss");
		result("executeUserUpgradeWithParamsCallback", CancelableAPIStatus.cancel, null);

		Service.showPromotions(activity, Collections.singletonList("campaign"), Collections.singletonList("spring"),
				new SocialServiceProxies.showPromotionsCallback_Proxy(1, 2));
		page("promotions", "campaign", "spring").close("status=dismiss");
		result("showPromotionsCallback", DismissableAPIStatus.dismiss, null);

		ItemData item = new ItemData();
		item.setId("gems-10");
		item.setPrice(100);
		item.setOriginPrice(0.99);
		item.setOriginCurrencyLabel("USD");
		Service.purchaseAscItem(activity, item, new SocialServiceProxies.purchaseASCItemCallback_Proxy(1, 2));
		// The item's id, price, origin price and currency label appear as sku, value, price and
		// currency. So setPrice(100) shows up as value=100, and the origin price 0.99 as
		// price=0.99.
		page("purchase", "sku", "gems-10", "value", "100", "price", "0.99", "currency", "USD").close("status=success");
		result("purchaseASCItemCallback", CancelableAPIStatus.success, null);

		Service.syncSocialAccountWithParams(activity, Collections.singletonList("SOCIAL_ACCOUNT_TYPE"), Collections.singletonList("google"),
				new SocialServiceProxies.syncSocialAccountWithParamsCallback_Proxy(1, 2));
		// Extra parameters on the close come back as a key list in argument 4 and a value list in
		// argument 5.
		page("syncSocialAccount", "SOCIAL_ACCOUNT_TYPE", "google").close("status=success&playGamePlayerId=pg-7");
		Object[] sync = result("syncSocialAccountWithParamsCallback", SimpleAPIStatus.success, null);
		assertEquals(Collections.singletonList("playGamePlayerId"), sync[4]);
		assertEquals(Collections.singletonList("pg-7"), sync[5]);

		Service.checkFacebookStatus(activity, new SocialServiceProxies.checkFacebookStatusCallback_Proxy(1, 2));
		// checkFacebookStatus reuses the syncSocialAccount page with the facebook account type.
		page("syncSocialAccount", "SOCIAL_ACCOUNT_TYPE", "facebook")
				.close("status=success&userId=u-1&facebookId=fb-1&facebookAccessToken=fb-token");
		Object[] facebook = result("checkFacebookStatusCallback", SimpleAPIStatus.success, null);
		// The user id, Facebook id and token arrive as arguments 4 to 6.
		assertEquals(Arrays.asList("u-1", "fb-1", "fb-token"), Arrays.asList(facebook).subList(4, 7));

		// The screens without a callback: each loads its page and ends when the page ends it
		User user = new User();
		user.setId("u-2");
		Runnable[] starts = {() -> Service.openDashboard(activity), () -> Service.showUserProfile(activity, user),
				() -> Service.openBankDialog(activity), () -> Service.openUrl(activity, "faq")};
		String[][] pages = {{"community"}, {"profile", "userId", "u-2"}, {"bank"}, {"customerRelation", "name", "faq"}};
		for (int i = 0; i < starts.length; i++) {
			starts[i].run();
			// Each row's remaining entries are key, value pairs for page(). These screens have no
			// callback to wait for, so the check is that none is still running after the close.
			page(pages[i][0], Arrays.copyOfRange(pages[i], 1, pages[i].length)).close("status=success");
			assertFalse(RalnevanWebManager.isRunning());
		}
	}

	@Test
	public void closeWebViewMapsThePageStatusAndErrorCode() {
		// Traced in order: error=1001 keeps 1001; error=77 becomes 1; an empty error with no
		// status becomes 1009; a success status carrying error=404 still reports an error, with
		// 404.
		String[] closes = {"status=error&error=1001", "status=error&error=77", "error=", "status=success&error=404"};
		int[] codes = {1001, 1, 1009, 404};
		for (int i = 0; i < closes.length; i++) {
			// Clears the recorded callbacks, so each round's result is this round's login and not
			// the previous one's.
			NativeSide.clear();
			Service.executeLogin(activity, new SocialServiceProxies.executeLoginCallback_Proxy(1, 2));
			WebPage.loaded().close(closes[i]);
			result("executeLoginCallback", CancelableAPIStatus.error, codes[i]);
		}
		// Logout has no cancel status: a dismissed logout page is reported as the screen closed
		Service.executeLogout(activity, new SocialServiceProxies.executeLogoutCallback_Proxy(1, 2));
		WebPage.loaded().close("status=dismiss");
		result("executeLogoutCallback", SimpleAPIStatus.error, 20003);
	}

	@Test
	public void aSecondScreenIsRefusedAndAScreenClosedOtherwiseReportsIt() {
		Service.executeLogin(activity, new SocialServiceProxies.executeLoginCallback_Proxy(1, 2));
		WebPage first = WebPage.loaded();
		// A second screen started while the login screen shows is refused at once with 20001, and
		// the login callback has not fired yet.
		Auth.executeUserUpgrade(activity, new AuthProxies.executeUserUpgradeCallback_Proxy(3, 4));
		result("executeUserUpgradeCallback", CancelableAPIStatus.error, 20001);
		assertNull(NativeSide.last("executeLoginCallback"));

		// Dismissing the dialog directly, not through closeWebView, still reports the login
		// callback, with 20003, and leaves no screen running.
		first.dialog.dismiss();
		NativeSide.idleBriefly();
		result("executeLoginCallback", CancelableAPIStatus.error, 20003);
		assertFalse(RalnevanWebManager.isRunning());
	}

	@Test
	public void aScreenWithoutCallbackIsNotShownOverAFinishingActivity() {
		// With the activity finishing, openUrl shows nothing and leaves no screen running.
		activity.finish();
		Service.openUrl(activity, "faq");
		NativeSide.idleBriefly();
		assertFalse(RalnevanWebManager.isRunning());
	}

	// Checks the latest alert's message, then closes it, either with its neutral OK button or by
	// cancelling it. The tests await the callback only after this close.
	private static void assertErrorDialogThenClose(String message, boolean ok) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		if (ok) {
			assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		} else {
			dialog.cancel();
		}
		NativeSide.idleBriefly();
	}

	@Test
	public void aPageThatFailsToLoadShowsTheErrorDialogThenReportsIt() {
		Service.executeLogin(activity, new SocialServiceProxies.executeLoginCallback_Proxy(1, 2));
		WebPage page = WebPage.showing();
		// A host lookup error closes the screen at once and stops its load timer. The later
		// progress callback must neither reopen the screen nor report anything.
		page.client.onReceivedError(page.view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page.url.toString());
		assertNull("the closed screen's load timer is stopped", ReflectionHelpers.getField(page.chrome, "timeoutTimer"));
		page.chrome.onProgressChanged(page.view, 100);
		NativeSide.idleBriefly();
		assertFalse(page.dialog.isShowing());
		// The login callback is held back until the error dialog is closed.
		assertNull(NativeSide.last("executeLoginCallback"));

		// The expected message is the app's string resource, looked up by name at run time.
		assertErrorDialogThenClose(activity.getString(activity.getResources().getIdentifier("ralnevan_error_10002", "string",
				activity.getPackageName())), true);
		result("executeLoginCallback", CancelableAPIStatus.error, 10002);
		assertFalse(RalnevanWebManager.isRunning());
	}

	@Test
	public void aPageThatDoesNotLoadIn15SecondsTimesOut() throws Exception {
		Service.executeLogin(activity, new SocialServiceProxies.executeLoginCallback_Proxy(1, 2));
		WebPage page = WebPage.showing();
		// The load timer is a java.util.Timer, which Robolectric's clock does not drive: stop it and run its task
		// on a thread of its own, as the timer's thread does after 15 s
		Timer timer = ReflectionHelpers.getField(page.chrome, "timeoutTimer");
		assertNotNull("the load timer runs", timer);
		// Cancelled first so the real timer cannot also fire its task after 15 s.
		timer.cancel();
		// TimeoutTask is an inner class of the chrome client, so it is created from the page's own
		// chrome instance.
		Thread timerThread = new Thread(page.chrome.new TimeoutTask());
		timerThread.start();
		// Waits at most 10 seconds, so a task that hangs fails the test instead of blocking it.
		timerThread.join(10000);
		NativeSide.idleBriefly();
		assertFalse(page.dialog.isShowing());

		// This time the dialog is cancelled rather than confirmed, and the callback still reports
		// the same code.
		assertErrorDialogThenClose("The network is not available. Please check your connection and try again.", false);
		result("executeLoginCallback", CancelableAPIStatus.error, 10002);
		assertFalse(RalnevanWebManager.isRunning());
	}
}

package com.ralnevan.ww.android.ui.mobageweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.android.ndk.interop.SocialServiceProxies;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.testing.SdkTestRunner;
import com.test.android.MBUnityPlayerActivity;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.FacebookGraph;

/** J31: the calls a page makes to the SDK (ngcore://method/id?k=v) and the SDK's answers respondToWeb(id, status, json). */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowSocialServiceProxies.class)
public class NgCoreBridgeTest {

	/**
	 * One Facebook graph for the whole class. It is added to the test game's server only once, on
	 * first use, so users added by one test stay known to later tests.
	 */
	private static FacebookGraph graph;

	private MBUnityPlayerActivity activity;
	private WebPage page;

	/**
	 * Creates and registers the graph lazily on the first call; synchronized so two callers cannot
	 * register two graphs.
	 */
	private static synchronized FacebookGraph graph() {
		if (graph == null) {
			graph = new FacebookGraph();
			TestGame.server().add(graph);
		}
		return graph;
	}

	@Before
	public void openLoginPage() {
		// Ends any screen left by another test class before launching, since a second web screen
		// is refused while one is running.
		WebPage.endAnyScreen();
		activity = TestGame.launch().get();
		// The login screen is the page every test plays. Its executeLogin callback is also what a
		// test sees complete when the page closes or the screen ends.
		Service.executeLogin(activity, new SocialServiceProxies.executeLoginCallback_Proxy(1, 2));
		page = WebPage.loaded();
	}

	@After
	public void signOutAndEndScreen() {
		// These sign-in results are static. Clearing them keeps one test's sign-in from making the
		// next test's first getFacebookUser or getPlayGamePlayer succeed.
		Session.setLoginResult(null);
		Session.setActiveSession(null);
		GoogleApiClient.setSignedInPlayerId(null);
		WebPage.endAnyScreen();
	}

	/**
	 * Asserts a 200 status and returns the JSON half of an answer from WebPage.call or
	 * WebPage.answer.
	 */
	private static JSONObject ok(Object[] answer) {
		assertEquals("200", answer[0]);
		return (JSONObject) answer[1];
	}

	@Test
	public void theLoginPageSavesCredentialsThatCapabilitiesAndTheGameReadBack() throws Exception {
		// the push token comes with C2DM's REGISTRATION intent
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(activity.getPackageName())
				.setPackage(activity.getPackageName()).putExtra("registration_id", "push-token-1"));
		// Lets the broadcast reach its receiver, so the token is stored before getCapabilities
		// reports it as deviceToken.
		NativeSide.idleBriefly();
		// saveAuthCredential answers 200 with an empty JSON object. The cookie sid%3D5 is stored
		// decoded, as sid=5, which is what getCapabilities returns.
		assertEquals(0, ok(page.call("saveAuthCredential", "1", "userId=u-5&userNickname=Anne&authToken=at-5&oauthToken=ot-5"
				+ "&oauthSecret=os-5&oauth2Token=o2-5&cookie=sid%3D5&facebookId=fb-5&facebookAccessToken=fbt-5&playGamePlayerId=pg-5")).length());

		JSONObject capabilities = ok(page.call("getCapabilities", "2", null));
		String[][] expected = {{"appKey", TestGame.APP_KEY}, {"appVersion", TestGame.APP_VERSION}, {"consumerKey", TestGame.CONSUMER_KEY},
				{"consumerSecret", TestGame.CONSUMER_SECRET}, {"authToken", "at-5"}, {"oauthToken", "ot-5"}, {"oauthSecret", "os-5"},
				{"oauth2Token", "o2-5"}, {"userId", "u-5"}, {"userNickname", "Anne"}, {"facebookId", "fb-5"}, {"playGamePlayerId", "pg-5"},
				{"cookie", "sid=5"}, {"deviceToken", "push-token-1"}, {"packageName", activity.getPackageName()}};
		// Each row is {key, expected value}. The key doubles as the assertion message, so a
		// failure names the field.
		for (String[] field : expected) {
			assertEquals(field[0], field[1], capabilities.getString(field[0]));
		}
		assertEquals(Ralnevan.getRalnevanVendorId(), capabilities.getJSONObject("deviceIds").getString("MVID"));
		assertTrue(capabilities.getString("appIcon").startsWith("data:image/jpeg;base64,"));

		page.close("status=success");
		// Closing the login page with success completes the executeLogin callback opened in
		// openLoginPage; argument 2 of that callback is the status.
		assertEquals(CancelableAPIStatus.success, NativeSide.await("executeLoginCallback")[2]);

		// Once the screen has closed, the saved credentials are read back through the game's own
		// calls rather than the page.
		Service.getFacebookId(new SocialServiceProxies.getFacebookIdCallback_Proxy(1, 2));
		assertEquals(Arrays.asList(SimpleAPIStatus.success, null, "u-5", "fb-5"),
				Arrays.asList(NativeSide.await("getFacebookIdCallback")).subList(2, 6));
		Service.getSocialAccount(new SocialServiceProxies.getSocialAccountCallback_Proxy(1, 2));
		Object[] account = NativeSide.await("getSocialAccountCallback");
		// getSocialAccount hands back keys in argument 4 and values in argument 5, in matching
		// order. The auth and OAuth tokens and the cookie are not among them.
		assertEquals(Arrays.asList("userId", "facebookId", "facebookAccessToken", "playGamePlayerId"), account[4]);
		assertEquals(Arrays.asList("u-5", "fb-5", "fbt-5", "pg-5"), account[5]);
	}

	@Test
	public void parameterValuesArriveAsThePageSentThem() throws Exception {
		// URLEncoder turns sid=5% into sid%3D5%25, which reads back as sid=5%. So each value is
		// decoded exactly once.
		ok(page.call("saveAuthCredential", "1", "cookie=" + URLEncoder.encode("sid=5%", "UTF-8")));
		assertEquals("sid=5%", ok(page.call("getCapabilities", "2", null)).getString("cookie"));
		ok(page.call("saveAuthCredential", "3", "cookie=c2lkPTU=")); // padded base64, its '=' left unencoded
		assertEquals("c2lkPTU=", ok(page.call("getCapabilities", "4", null)).getString("cookie"));
		// send is used rather than call because no answer comes: the unreadable escape ends the
		// login screen, and the login callback reports error.
		page.send("sendNotification", "5", "type=50%"); // a '%' the page left unencoded cannot be read: the screen ends
		assertEquals(CancelableAPIStatus.error, NativeSide.await("executeLoginCallback")[2]);
	}

	@Test
	public void anAlertOrConfirmClosedByATouchOutsideAnswersThePage() {
		boolean[] alertAnswered = new boolean[1];
		// The alert's JsResult records whatever result it is given. cancel() on the dialog acts
		// like a touch outside it.
		page.chrome.onJsAlert(page.view, null, "Ahoy", new JsResult(r -> alertAnswered[0] = r.getResult()));
		ShadowDialog.getLatestDialog().cancel();
		// A null receiver is enough here, because Robolectric's shadow records whether the result
		// was cancelled, and that is what the assertion reads.
		JsResult confirm = new JsResult(null);
		page.chrome.onJsConfirm(page.view, null, "Sail?", confirm);
		ShadowDialog.getLatestDialog().cancel();
		NativeSide.idleBriefly();
		assertTrue("the alert answers", alertAnswered[0]);
		assertTrue("the confirm answers no", shadowOf(confirm).wasCancelled());
	}

	@Test
	public void sendNotificationPostsEachTypeToItsObservers() throws Exception {
		String[] types = {"UserSessionReestablished", "UserLogin", "UserLogout", "BalanceUpdate", "UserGradeUpgrade"};
		final List<Notification> posted = new ArrayList<Notification>();
		List<Observer> observers = new ArrayList<Observer>();
		for (String type : types) {
			// Every type's observer appends to the same list, so the list's order is the order in
			// which the notifications were posted.
			observers.add(NotificationCenter.__private.getInstance().addObserver(type, posted::add));
		}
		try {
			String grade = URLEncoder.encode("{\"previousNickname\":\"Anne\",\"currentNickname\":\"Captain Anne\",\"previousGrade\":1,"
					+ "\"currentGrade\":2}", "UTF-8");
			for (int i = 0; i < types.length; i++) {
				// Only UserGradeUpgrade, at index 4, carries a value: URL-encoded JSON with the
				// nickname and grade change, which toJson exposes afterwards.
				ok(page.call("sendNotification", "n" + i, "type=" + types[i] + (i == 4 ? "&value=" + grade : "")));
			}
			NativeSide.idleBriefly();
			assertEquals(types.length, posted.size());
			for (int i = 0; i < types.length; i++) {
				assertEquals(types[i], posted.get(i).name());
			}
			assertEquals(2, posted.get(4).toJson().getInt("currentGrade"));

			// Four refusals: an unknown type, no type at all, a grade change missing its grade
			// fields, and a value that is not JSON. Each must answer 500 with an error field and
			// post nothing.
			String[] refused = {"type=Unknown", "value=1", "type=UserGradeUpgrade&value=" + URLEncoder.encode("{\"previousNickname\":\"A\"}", "UTF-8"),
					"type=UserGradeUpgrade&value=not-json"};
			for (int i = 0; i < refused.length; i++) {
				Object[] answer = page.call("sendNotification", "r" + i, refused[i]);
				assertEquals("500", answer[0]);
				assertTrue(((JSONObject) answer[1]).has("error"));
			}
			assertEquals(types.length, posted.size());
		} finally {
			// The observers live in the shared NotificationCenter instance, so they are removed
			// even when an assertion fails.
			for (Observer observer : observers) {
				NotificationCenter.__private.getInstance().removeObserver(observer);
			}
		}
	}

	@Test
	public void launchAppStartsAnInstalledAppAndAnswers404ForAMissingOne() throws Exception {
		// Registers an installed app with a launcher activity in Robolectric's package manager;
		// canLaunchApp and launchApp look the package up by its url parameter.
		ComponentName main = new ComponentName("com.example.treasuremap", "com.example.treasuremap.Main");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);

		assertTrue(ok(page.call("canLaunchApp", "1", "url=com.example.treasuremap")).getBoolean("installed"));
		assertFalse(ok(page.call("canLaunchApp", "2", "url=com.example.missing")).getBoolean("installed"));
		ok(page.call("launchApp", "3", "url=com.example.treasuremap"));
		// launchApp starts the app's launcher activity, so the started component is the one
		// registered above.
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals("404", page.call("launchApp", "4", "url=com.example.missing")[0]);
		// A missing app answers 404 and starts nothing; a call with no url at all answers 500.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("500", page.call("launchApp", "5", null)[0]);
	}

	@Test
	public void facebookIsNotSignedInUntilALogInSucceeds() throws Exception {
		// With no login result set, the Facebook session never opens, and the page gets 401.
		Object[] refused = page.call("getFacebookUser", "1", "scope=email");
		assertEquals("401", refused[0]);

		// The token a successful login yields. The graph maps it to a user whose fields the answer
		// reports under the SDK's names: id becomes facebookId and last_name becomes lastName.
		Session.setLoginResult("fb-token-9");
		graph().addUser("fb-token-9", "{\"id\":\"fb-9\",\"email\":\"anne@example.com\",\"first_name\":\"Anne\",\"last_name\":\"Bonny\"}");
		JSONObject user = ok(page.call("getFacebookUser", "2", "scope=email"));
		assertEquals("fb-token-9", user.getString("accessToken"));
		assertEquals("fb-9", user.getString("facebookId"));
		assertEquals("anne@example.com", user.getString("emailAddress"));
		assertEquals("Bonny", user.getString("lastName"));

		ok(page.call("closeFacebookSession", "3", null));
		// After closeFacebookSession, the active session must report itself closed.
		assertFalse(Session.getActiveSession().isOpened());
	}

	@Test
	public void playGamesIsNotSignedInUntilATestSignsAPlayerIn() throws Exception {
		// With no player signed in, the call shows Google Play services' error dialog instead of
		// answering. So send is used, and the answer is awaited later.
		page.send("getPlayGamePlayer", "1", null);
		NativeSide.idleBriefly();
		assertTrue("Google Play services' error dialog", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Returning RESULT_CANCELED for request code 10002 is what makes the pending call answer
		// 505.
		activity.onActivityResult(10002, Activity.RESULT_CANCELED, null);
		assertEquals("505", page.answer("1")[0]);

		GoogleApiClient.setSignedInPlayerId("pg-3");
		assertEquals("pg-3", ok(page.call("getPlayGamePlayer", "2", null)).getString("playerId"));
		Bundle hint = new Bundle(); // Play services may hand over a connection hint with values of any type
		hint.putInt("signInFlow", 1);
		List<String> answers = new ArrayList<String>();
		// Drives GamesConnectionHelper directly. An onConnected hint holding an int must still
		// produce exactly one answer, 200 with the signed-in player id.
		new GamesConnectionHelper(activity, new NgCoreActions.ResultCallback() {
			public void respond(String status, JSONObject result) { answers.add(status + result); }
			public void fail(Exception e) { answers.add(e.toString()); }
		}).onConnected(hint);
		assertEquals(Arrays.asList("200{\"playerId\":\"pg-3\"}"), answers);
		ok(page.call("disconnectPlayGame", "3", null));
	}

	@Test
	public void openImagePickerAnswersThePickedImageOrAnErrorWhenItCannotBeRead() throws Exception {
		// With no activity to handle an image pick, openImagePicker answers 404 at once.
		assertEquals("404", page.call("openImagePicker", "1", null)[0]);

		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "com.example.gallery.Pick";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
		Uri picked = Uri.parse("content://com.example.gallery/images/1");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(new byte[64]));

		page.send("openImagePicker", "2", null);
		// The picker is started for a result with request code 200, and each result below is fed
		// back by hand under that code.
		assertEquals(200, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(ok(page.answer("2")).getString("data").startsWith("data:image/jpeg;base64,"));

		page.send("openImagePicker", "3", null);
		// A file URI with nothing behind it cannot be read, so the answer is 500 rather than image
		// data.
		activity.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/deleted.jpg")));
		assertEquals("500", page.answer("3")[0]);

		page.send("openImagePicker", "4", null);
		// Cancelling the picker answers 404, the same as when no gallery exists.
		activity.onActivityResult(200, Activity.RESULT_CANCELED, null);
		assertEquals("404", page.answer("4")[0]);
	}
}

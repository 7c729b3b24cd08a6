/*
 * Drives the SDK as the game does through TestGame.launch or a hand-built Unity activity plus
 * Ralnevan_initialize. It then checks three things: lines reaching the platform server's analytics
 * pipe via AnalyticsPipe, callback arguments recorded by the configured ShadowRalnevanProxies in
 * NativeSide, and process state such as prefs, logs and started services. The server and SDK
 * statics outlive a test within the JVM. Counting tests therefore compare against a baseline, and
 * tests that change statics restore them in finally blocks.
 */
package com.ralnevan.global.android;

import static com.ralnevan.global.android.AnalyticsPipe.awaitCount;
import static com.ralnevan.global.android.AnalyticsPipe.awaitLine;
import static com.ralnevan.global.android.AnalyticsPipe.count;
import static com.ralnevan.global.android.TestGame.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralnevan.android.analytics.ErrorEvent;
import com.ralnevan.android.analytics.FunnelStageEvent;
import com.ralnevan.android.analytics.GameEvent;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.NavigationEvent;
import com.ralnevan.android.analytics.PlayerStateChangeEvent;
import com.ralnevan.android.analytics.SocialEvent;
import com.ralnevan.android.analytics.internal.AnalyticsActivityManager;
import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.RalnevanInterop;
import com.ralnevan.android.ndk.interop.RalnevanProxies;
import com.ralnevan.android.ndk.interop.ShadowRalnevanProxies;
import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.UserAgent;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.ww.android.analytics.HeartbeatService;
import com.ralnevan.ww.android.network.util.SessionStore;
import com.test.android.MBUnityPlayerActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Start-up and analytics as the game drives them: the Unity activity, Ralnevan_initialize, the static entry points. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowRalnevanProxies.class)
public class StartUpTest {

	@Test
	public void initializeKeepsTheInputsAndReportsTheBoot() {
		TestGame.launch();
		assertTrue(Ralnevan.isInitialized());
		assertEquals(TestGame.APP_KEY, Ralnevan.getInstance().getAppKey());
		assertEquals(TestGame.APP_VERSION, Ralnevan.getInstance().getAppVersion());
		assertEquals(ServerMode.SANDBOX, Ralnevan.getInstance().getServerMode());
		assertNotNull(RalnevanImpl.getInstance().newClientFactory());
		// The sid patterns omit their closing quote, so they match any session id that starts with
		// RALNEVAN, or with GAME on the next line. AnalyticsPipe only checks that each fragment is
		// contained in the line.
		awaitLine("\"evid\":\"RALNEVANBOOT\"", "\"sid\":\"RALNEVAN");
		awaitLine("\"evid\":\"SST\"", "\"sid\":\"GAME");
	}

	@Test
	public void initializeRegistersWithAdmOnAmazonAndTakesTheAdvertisingIdElsewhere() {
		try {
			// Distribution is switched by reflection so the same launch takes the Amazon branch.
			// The finally block resets it to null for later tests.
			ReflectionHelpers.setStaticField(Distribution.class, "distributionName", "amazon");
			// Reading the counter first makes the +1 check count only this launch's registration
			// request.
			int requests = ADM.registerRequests;
			TestGame.launch();
			assertEquals(requests + 1, ADM.registerRequests);
			// With a registration id now available from ADM, a second launch must store it where
			// C2DMBaseReceiver reads it back.
			ADM.setRegistrationId("adm-registration-1");
			TestGame.launch();
			assertEquals("adm-registration-1", C2DMBaseReceiver.__private.getStoredRegistrationId(RuntimeEnvironment.getApplication()));

			ReflectionHelpers.setStaticField(Distribution.class, "distributionName", "google");
			AdvertisingIdClient.setAdvertisingId("ifa-1");
			TestGame.launch();
			// Polls with the main looper idled instead of asserting once, so the id may reach the
			// user agent after launch returns.
			NativeSide.awaitTrue("the advertising id in the user agent", () -> "ifa-1".equals(UserAgent.getExtraUserAgent()));
		} finally {
			// All three statics are restored even if an assertion fails, otherwise later tests
			// would launch as Amazon or with a fixed id.
			ReflectionHelpers.setStaticField(Distribution.class, "distributionName", null);
			ADM.setRegistrationId(null);
			AdvertisingIdClient.setAdvertisingId(null);
		}
	}

	@Test
	public void pauseClosesTheGameSessionAndResumeOpensAnother() {
		ActivityController<MBUnityPlayerActivity> game = TestGame.launch();
		String sfn = "\"evid\":\"SFN\"", sst = "\"evid\":\"SST\"", gameSession = "\"sid\":\"GAME";
		// Waits for the launch's own SST first. Otherwise it could arrive after the baseline below
		// and satisfy the resume check without any new session.
		awaitCount(1, sst, gameSession);
		// For example, if one SFN and two SST GAME lines exist now, pause must bring SFN to two
		// and resume must bring SST to three.
		int finished = count(sfn, gameSession), started = count(sst, gameSession);
		game.pause();
		awaitCount(finished + 1, sfn, gameSession);
		game.resume();
		awaitCount(started + 1, sst, gameSession);
	}

	@Test
	public void heartbeatsEveryThirtySecondsInTheForegroundAndStopsAfterPause() {
		// TestGame.launch(), less what earlier tests in this JVM left: their controller starts the service on onResume.
		TestGame.server();
		// setup() creates, starts and resumes the activity, and the started-service queue is
		// cleared right after. startCommands then only delivers services started by
		// Ralnevan_initialize or later.
		ActivityController<MBUnityPlayerActivity> game = Robolectric.buildActivity(MBUnityPlayerActivity.class).setup();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RalnevanInterop.Ralnevan_initialize(game.get(), ServerMode.SANDBOX, TestGame.APP_KEY, TestGame.APP_VERSION,
				TestGame.CONSUMER_KEY, TestGame.CONSUMER_SECRET);
		// The service is created but never started by Robolectric, and each start is handed to it
		// by startCommands.
		HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().get();
		String shb = "\"evid\":\"SHB\"";
		// Earlier tests in the JVM may already have sent SHB lines, so the counts below are
		// relative.
		int before = count(shb);
		startCommands(service);
		shadowOf(Looper.getMainLooper()).idle();
		// The first beat follows the first start command without advancing the clock.
		awaitCount(before + 1, shb);
		// Advancing the looper clock by one 30-second period runs the next scheduled beat, giving
		// before + 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		awaitCount(before + 2, shb);

		game.pause();
		// Hands over any service starts that pause made, so a stop or pause command reaches the
		// service before time is advanced.
		startCommands(service);
		// past three more periods: the service's heartbeat sender made no beat (its sequence counts the beats made)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
		// Reads the private field by reflection. A value of 2 means only the two foreground beats
		// were made over the 95 seconds, which spans three more 30-second periods.
		assertEquals(2L, (long) ReflectionHelpers.getField(ReflectionHelpers.getField(service, "heartbeatSender"), "sequence"));
		assertEquals(before + 2, count(shb));
	}

	/** Plays the system: hands the HeartbeatService intents the SDK started to the service. */
	private static void startCommands(HeartbeatService service) {
		Intent intent;
		// getNextStartedService removes each intent it returns, so the loop drains the queue and
		// ends on null.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Intents for other services, or with no component, are consumed and dropped.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(HeartbeatService.class.getName())) {
				// Every delivery uses flags 0 and start id 1.
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	@Test
	public void sdkVersionComesFromTheResource() {
		TestGame.launch();
		// The expected version is read from the app's string resource, so the test tracks whatever
		// value the resource holds.
		String version = RuntimeEnvironment.getApplication().getString(com.ralnevan.ww.a1952.Pirate_Bash_Android.R.string.ralnevan_sdkVersion);
		assertEquals(version, Ralnevan.getInstance().getSDKVersion());
		RalnevanImpl.getSDKVersion(new RalnevanProxies.getSDKVersionCallback_Proxy(1, 2));
		// The recorded arguments are pCallback, pResult, status and error, then sdkVersion, so
		// position 4 holds the version string.
		assertEquals(version, NativeSide.await("getSDKVersionCallback")[4]);
	}

	@Test
	public void colorAndDimenIdsAreLookedUpAsColorAndDimen() {
		TestGame.launch();
		// "android:white" names the package and entry, and each lookup must search the resource
		// type its method names: colour for one, dimen for the other.
		assertEquals(android.R.color.white, RalnevanResource.getColorId("android:white"));
		assertEquals(android.R.dimen.app_icon_size, RalnevanResource.getDimenId("android:app_icon_size"));
	}

	@Test
	public void vendorIdIsMadeOnceAndKeptInPrefs() {
		TestGame.launch();
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RalnevanVendorId", Context.MODE_PRIVATE);
		// Clearing the prefs forces the first call to make a new id instead of reusing one from an
		// earlier test.
		prefs.edit().clear().commit();
		RalnevanImpl.getRalnevanVendorId(new RalnevanProxies.getRalnevanVendorIdCallback_Proxy(3, 4));
		String first = (String) NativeSide.await("getRalnevanVendorIdCallback")[4];
		// Without clearing, the second await could return the first call's record and the equality
		// would pass trivially.
		NativeSide.clear();
		RalnevanImpl.getRalnevanVendorId(new RalnevanProxies.getRalnevanVendorIdCallback_Proxy(3, 4));
		assertEquals(first, NativeSide.await("getRalnevanVendorIdCallback")[4]);
		// The id must have been saved under MVID in the RalnevanVendorId prefs.
		assertEquals(first, prefs.getString("MVID", null));

		prefs.edit().putString("MVID", "kept-from-an-earlier-run").commit();
		// A value already in prefs is returned as is, showing the id is read back rather than made
		// again.
		assertEquals("kept-from-an-earlier-run", Ralnevan.getRalnevanVendorId());
	}

	@Test
	public void gameEventsReachThePipe() throws Exception {
		TestGame.launch();
		// The event name is upper-cased on the wire, so "j6Level" shows up below as J6LEVEL, with
		// both JSON parameter objects merged into the line.
		RalnevanImpl.reportGameEvent("j6Level", "{\"level\":3}", "{\"coins\":120}");
		RalnevanImpl.reportErrorEvent("j6 broken");
		RalnevanImpl.reportAnalyticsEvent("{\"srcty\":\"GC\",\"evcl\":\"GAME\",\"evid\":\"j6Json\"}");
		IAnalyticsActivity quest = Ralnevan.getInstance().newAnalyticsActivity("Quest");
		quest.onStart();
		// onStart must register the activity with AnalyticsActivityManager, or its reports would
		// have no session to attach to.
		assertNotNull("an analytics activity found", AnalyticsActivityManager.getInstance().findActivity(IAnalyticsActivity.class));
		quest.report(new GameEvent("j6Quest", new JSONObject(), new JSONObject()));
		quest.report(new SocialEvent("j6Gift", "friend-9", new JSONObject()));
		quest.report(new FunnelStageEvent("j6Funnel", 2, "tutorial"));
		quest.report(new PlayerStateChangeEvent("j6Plst", new JSONObject("{\"hp\":3}"), new JSONObject()));
		quest.report(new NavigationEvent("j6Map", "j6Shop", "buy"));
		quest.report(new ErrorEvent("j6 quest broken"));

		// Events sent through the RalnevanImpl statics carry a RALNEVAN session id, while those
		// from the "Quest" activity carry QUEST.
		awaitLine("\"evid\":\"J6LEVEL\"", "\"evcl\":\"GAME\"", "\"level\":3", "\"coins\":120", "\"sid\":\"RALNEVAN");
		awaitLine("\"evid\":\"ERR\"", "j6 broken", "\"sid\":\"RALNEVAN");
		awaitLine("\"evid\":\"J6JSON\"");
		awaitLine("\"evid\":\"J6QUEST\"", "\"sid\":\"QUEST");
		awaitLine("\"evid\":\"J6GIFT\"", "\"frid\":\"friend-9\"");
		awaitLine("\"evid\":\"J6FUNNEL\"", "tutorial");
		// The event's own name is not used. A player-state change always appears as evid
		// PLSTCHANGE in class PLST, with its state JSON.
		awaitLine("\"evid\":\"PLSTCHANGE\"", "\"evcl\":\"PLST\"", "\"hp\":3");
		// Navigation events appear as evid NAV, with the destination in the line.
		awaitLine("\"evid\":\"NAV\"", "j6Shop");
		awaitLine("\"evid\":\"ERR\"", "j6 quest broken", "\"sid\":\"QUEST");
	}

	@Test
	public void loginTagsEventsWithTheUserUntilLogout() throws Exception {
		TestGame.launch();
		SessionStore store = SessionStore.getInstance(RuntimeEnvironment.getApplication());
		try {
			// The user id is set in SessionStore before the UserLogin notification is posted, and
			// the notification makes the SDK pick it up.
			store.setUserId("4242");
			store.setNickname("pirate");
			post("UserLogin");
			IAnalyticsActivity quest = Ralnevan.getInstance().newAnalyticsActivity("Login");
			quest.onStart();
			RalnevanImpl.reportGameEvent("loginA", "", "");
			quest.report(new GameEvent("loginQuestA", new JSONObject(), new JSONObject()));
			// The uid is matched as a bare number, 4242, not a quoted string.
			awaitLine("\"evid\":\"LOGINA\"", "\"uid\":4242");
			awaitLine("\"evid\":\"LOGINQUESTA\"", "\"uid\":4242");

			// Posting UserLogin again with a new id must retag later events from both paths with
			// 777.
			store.setUserId("777");
			post("UserLogin");
			RalnevanImpl.reportGameEvent("loginB", "", "");
			quest.report(new GameEvent("loginQuestB", new JSONObject(), new JSONObject()));
			awaitLine("\"evid\":\"LOGINB\"", "\"uid\":777");
			awaitLine("\"evid\":\"LOGINQUESTB\"", "\"uid\":777");

			post("UserLogout");
			RalnevanImpl.reportGameEvent("loginC", "", "");
			quest.report(new GameEvent("loginQuestC", new JSONObject(), new JSONObject()));
			// awaitLine returns the matching line, so the check can assert that the uid key is
			// absent after logout.
			assertFalse(awaitLine("\"evid\":\"LOGINC\"").contains("\"uid\""));
			assertFalse(awaitLine("\"evid\":\"LOGINQUESTC\"").contains("\"uid\""));
		} finally {
			// Resets the store and logs out even on failure, so events from later tests in the JVM
			// carry no uid.
			store.setUserId("");
			post("UserLogout");
		}
	}

	@Test
	public void logSwitchesTurnDebugAndVerboseLoggingOnAndOff() {
		// No launch is needed, since the switches and Logger act without the SDK being
		// initialized.
		RalnevanImpl.setDebugLogEnabled(true);
		RalnevanImpl.setVerboseLogEnabled(true);
		Logger.debug("StartUpTest", "debug on");
		Logger.verbose("StartUpTest", "verbose on");
		RalnevanImpl.setDebugLogEnabled(false);
		RalnevanImpl.setVerboseLogEnabled(false);
		Logger.debug("StartUpTest", "debug off");
		Logger.verbose("StartUpTest", "verbose off");
		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartUpTest")) {
			// Each entry is encoded as a type letter plus its message and a semicolon. Two debug
			// and verbose messages logged while the switches were on give exactly "D:debug
			// on;V:verbose on;".
			logged.append(item.type == Log.DEBUG ? "D:" : item.type == Log.VERBOSE ? "V:" : "?:").append(item.msg).append(';');
		}
		assertEquals("D:debug on;V:verbose on;", logged.toString());
	}
}

/*
 * Sends C2DM and ADM push intents to the app's manifest receivers under Robolectric and checks
 * what follows: the stored registration id, the status-bar notification with its text, sound flag
 * and launch intent, and the RemoteMessage posted to observers. C2DM intents are handled once the
 * main looper is idled. ADM intents start ADMHandler, which the test builds and runs itself, then
 * idles its worker looper. Each test registers a fresh observer that collects RemoteMessages into
 * received and removes it afterwards.
 */
package com.ralnevan.global.android.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.RalnevanNotifications;
import com.ralnevan.testing.SdkTestRunner;
import com.test.android.MBUnityPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The push services' intents, broadcast to the manifest's C2DMBaseReceiver and ADMHandler$Receiver.
 */
@RunWith(SdkTestRunner.class)
public class PushTest {

	/**
	 * The app's package: push intents are addressed to it, and notification layout ids are looked
	 * up in it.
	 */
	private static final String PKG = "com.ralnevan.ww.a1952.Pirate_Bash_Android";
	private static final String C2DM = "com.google.android.c2dm.intent.";
	private static final String ADM = "com.amazon.device.messaging.intent.";

	/**
	 * Synchronized because it may be filled from ADMHandler's worker thread while the test thread
	 * reads it.
	 */
	private final List<RalnevanNotifications.RemoteMessage> received =
			Collections.synchronizedList(new ArrayList<RalnevanNotifications.RemoteMessage>());
	private Observer observer;
	private Application app;

	@Before
	public void observe() {
		app = RuntimeEnvironment.getApplication();
		// Registered per test and removed in stopObserving, so one test's messages do not reach
		// another test's list.
		observer = RalnevanNotifications.RemoteMessage.addObserver(new NotificationCenter.INotificationCenterCallback() {
			@Override
			public void onNotificationReceived(Notification notification) {
				received.add((RalnevanNotifications.RemoteMessage) notification);
			}
		});
	}

	@After
	public void stopObserving() {
		RalnevanNotifications.RemoteMessage.removeObserver(observer);
	}

	private static Intent push(String action) {
		// Category and package are both set to PKG so the broadcast reaches only this app's
		// receivers.
		return new Intent(action).addCategory(PKG).setPackage(PKG);
	}

	private void broadcastC2dm(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper runs the receiver before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ADM's receiver hands the intent to ADMHandler; the test starts the service as the system would. */
	private void broadcastAdm(Intent intent) {
		// Cleared so that the next started service read below is the one this broadcast started.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ADMHandler.class.getName(), started.getComponent().getClassName());
		// Started with flags 0 and start id 1, as the system would start the service the receiver
		// asked for.
		ServiceController<ADMHandler> service = Robolectric.buildService(ADMHandler.class, started).create().startCommand(0, 1);
		// IntentService handles the intent on its own thread: wait until that looper is idle
		shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
		service.destroy();
	}

	private android.app.Notification statusBar(String tag) {
		// Notifications are posted with the push's collapse key as tag and with id 1; a push
		// without a collapse key is found under a null tag.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, 1);
	}

	private String shownText(android.app.Notification n, String id) {
		FrameLayout parent = new FrameLayout(app);
		// The notification's RemoteViews are inflated into a throwaway parent so their text can be
		// read by view id name.
		View view = n.contentView.apply(app, parent);
		return ((TextView) view.findViewById(app.getResources().getIdentifier(id, "id", PKG))).getText().toString();
	}

	private static Intent launchIntent(android.app.Notification n) {
		// The intent saved in the notification's PendingIntent is what opening the notification
		// would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** What getCapabilities answers as deviceToken: NgCoreActions.getDeviceInfo reads it with this call. */
	private static String deviceToken() {
		return C2DMBaseReceiver.__private.getStoredRegistrationId(RalnevanImpl.getInstance().getApplicationContext());
	}

	@Test
	public void c2dmRegistrationIdIsStoredAndKeptOnErrorOrUnregistration() throws Exception {
		TestGame.launch();
		broadcastC2dm(push(C2DM + "REGISTRATION").putExtra("registration_id", "c2dm-id-1"));
		assertEquals("c2dm-id-1", deviceToken());

		// an error or an unregistration keeps the stored id
		broadcastC2dm(push(C2DM + "REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		broadcastC2dm(push(C2DM + "REGISTRATION").putExtra("unregistered", PKG));
		assertEquals("c2dm-id-1", C2DMBaseReceiver.getRegistrationId(app));
	}

	@Test
	public void c2dmMessageWithIdShowsNotificationAndPostsRemoteMessage() throws Exception {
		// A push with an id, a message and an extras JSON; its collapseKey "ship" becomes the
		// notification's tag.
		broadcastC2dm(push(C2DM + "RECEIVE").putExtra("id", "42").putExtra("message", "Your ship is ready")
				.putExtra("style", "largeIcon").putExtra("collapseKey", "ship")
				.putExtra("extras", "{\"openurl\":\"https://example.com/ship\",\"badge\":3}"));

		android.app.Notification n = statusBar("ship");
		assertEquals("Your ship is ready", n.tickerText.toString());
		assertEquals("Your ship is ready", shownText(n, "ralnevan_notification_text"));
		assertEquals("Pirate Bash", shownText(n, "ralnevan_notification_title"));
		assertTrue((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0);
		// Auto-cancel and the default sound are set when the push names no sound; the later push
		// with an empty sound has no DEFAULT_SOUND.
		assertTrue((n.defaults & android.app.Notification.DEFAULT_SOUND) != 0);
		// remote defaults to 1: an http(s) openurl opens the page
		assertEquals(Intent.ACTION_VIEW, launchIntent(n).getAction());
		assertEquals("https://example.com/ship", launchIntent(n).getDataString());

		assertEquals(1, received.size());
		assertEquals("Your ship is ready", received.get(0).getMessage());
		JSONObject payload = new JSONObject(received.get(0).getPayload());
		assertEquals("https://example.com/ship", payload.getString("openurl"));
		// The posted payload keeps openurl but drops badge, though the extras carried both.
		assertTrue(!payload.has("badge"));

		// remote "0": the openurl stays with the game, which is launched with the push's extras
		broadcastC2dm(push(C2DM + "RECEIVE").putExtra("id", "43").putExtra("message", "Local").putExtra("remote", "0")
				.putExtra("sound", "").putExtra("extras", "{\"openurl\":\"https://example.com/x\"}"));
		// This push has no collapseKey, so its notification is found under a null tag.
		n = statusBar(null);
		Intent launch = launchIntent(n);
		assertEquals(MBUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("43", launch.getStringExtra("id"));
		// The push's extras reach the launched activity twice: as top-level extras and inside the
		// "__ralnevan_intent" bundle.
		assertEquals("43", launch.getBundleExtra("__ralnevan_intent").getString("id"));
		assertEquals(0, n.defaults & android.app.Notification.DEFAULT_SOUND);
		assertEquals("Local", shownText(n, "ralnevan_notification_text"));
	}

	@Test
	public void c2dmPayloadMessageShowsNotificationWithCustomParams() throws Exception {
		broadcastC2dm(push(C2DM + "RECEIVE").putExtra("payload",
				"{\"aps\":{\"alert\":\"Gift waiting\",\"collapseKey\":\"gift\",\"sound\":\"\"},\"giftId\":\"7\"}"));

		// Here the collapse key comes from the payload's aps object.
		android.app.Notification n = statusBar("gift");
		assertEquals("Gift waiting", shownText(n, "ralnevan_notification_text"));
		assertEquals(0, n.defaults & android.app.Notification.DEFAULT_SOUND);
		Intent launch = launchIntent(n);
		assertEquals(MBUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
		// Keys outside aps, such as giftId, become extras of the intent that launches the game and
		// stay in the posted payload.
		assertEquals("7", launch.getStringExtra("giftId"));

		assertEquals(1, received.size());
		assertEquals("Gift waiting", received.get(0).getMessage());
		assertEquals("7", new JSONObject(received.get(0).getPayload()).getString("giftId"));
	}

	@Test
	public void eachCollapseKeyOpensTheGameWithItsOwnPush() {
		broadcastC2dm(push(C2DM + "RECEIVE").putExtra("id", "51").putExtra("message", "First").putExtra("collapseKey", "first"));
		broadcastC2dm(push(C2DM + "RECEIVE").putExtra("id", "52").putExtra("message", "Second").putExtra("collapseKey", "second"));
		// Each notification keeps its own launch intent: after the second push arrives, the first
		// still opens with id 51.
		assertEquals("51", launchIntent(statusBar("first")).getStringExtra("id"));
		assertEquals("52", launchIntent(statusBar("second")).getStringExtra("id"));
	}

	@Test
	public void c2dmMessageWithoutIdOrPayloadIsDropped() {
		broadcastC2dm(push(C2DM + "RECEIVE").putExtra("message", "stray"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without an id or a payload, the push shows nothing and posts nothing.
		assertEquals(0, shadowOf(nm).size());
		assertTrue(received.isEmpty());
	}

	@Test
	public void admWithInitializedSdk() throws Exception {
		TestGame.launch();
		broadcastAdm(push(ADM + "REGISTRATION").putExtra("registration_id", "adm-id-1"));
		// An ADM registration id is stored where a C2DM one is, so it is what deviceToken reads.
		assertEquals("adm-id-1", deviceToken());

		broadcastAdm(push(ADM + "RECEIVE").putExtra("id", "1").putExtra("message", "Ahoy").putExtra("collapseKey", "adm"));
		assertEquals("Ahoy", shownText(statusBar("adm"), "ralnevan_notification_text"));
		assertEquals("Ahoy", received.get(0).getMessage());
	}

	@Test
	public void admStartsTheProcessBeforeTheSdk() {
		// a push that starts the process finds the SDK without a context (static state may hold an earlier test's)
		Context sdkContext = ReflectionHelpers.getField(RalnevanImpl.getInstance(), "context");
		ReflectionHelpers.setField(RalnevanImpl.getInstance(), "context", null);
		try {
			broadcastAdm(push(ADM + "REGISTRATION").putExtra("registration_id", "adm-id-2"));
			assertEquals("adm-id-2", C2DMBaseReceiver.getRegistrationId(app));

			broadcastAdm(push(ADM + "RECEIVE").putExtra("payload", "{\"aps\":{\"alert\":\"Cold start\"}}"));
			// A payload push with no collapse key is shown under a null tag even without an SDK
			// context.
			assertEquals("Cold start", shownText(statusBar(null), "ralnevan_notification_text"));
			assertEquals("Cold start", received.get(0).getMessage());
		} finally {
			// Restored in finally so that later tests get the SDK's context back even when an
			// assertion fails.
			ReflectionHelpers.setField(RalnevanImpl.getInstance(), "context", sdkContext);
		}
	}
}

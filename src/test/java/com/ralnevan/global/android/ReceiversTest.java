/*
 * Sends intents through the Robolectric application and idles the main looper, so the manifest's
 * receivers run before the assertions. The referrer tests check three readers of the same
 * broadcast: InstallReceiver's stored value, DeviceInfo's event field and TrackingReceiver's copy
 * and counter. The alarm test schedules through RalnevanAlarm, inspects ShadowAlarmManager, and
 * plays the alarm by hand.
 */
package com.ralnevan.global.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.analytics.internal.DeviceInfo;
import com.ralnevan.ww.android.analytics.HeartbeatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnevan.testing.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The manifest's receivers: install referrer, alarm, and the intent logger. */
@RunWith(SdkTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void installReferrerIsStoredAndForwardedToTrackingReceiver() throws Exception {
		// The baseline makes the later +1 and +2 checks count only this test's broadcasts,
		// whatever other tests already sent.
		int intents = AtlData.load(app).getNumberOfInstallIntentsReceived(); // AtlData is cached for the process
		// The referrer arrives URL-encoded: %3D decodes to = and %26 to &, which yields the stored
		// utm_source=promo&utm_medium=cpc.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dpromo%26utm_medium%3Dcpc"));
		assertEquals("utm_source=promo&utm_medium=cpc", InstallReceiver.readInstallReferrer(app));
		JSONObject event = new JSONObject();
		// DeviceInfo.write fills a fresh event, whose avalue object must carry the referrer under
		// RID.
		new DeviceInfo(app).write(event);
		assertEquals("utm_source=promo&utm_medium=cpc", event.getJSONObject("avalue").getString("RID"));
		assertEquals("utm_source=promo&utm_medium=cpc", TrackingReceiver.getInstallReferrer(app));
		assertEquals(intents + 1, AtlData.load(app).getNumberOfInstallIntentsReceived());

		// A later referrer: InstallReceiver keeps the first, TrackingReceiver stores the new one and counts it.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dlater"));
		assertEquals("utm_source=promo&utm_medium=cpc", InstallReceiver.readInstallReferrer(app));
		assertEquals("utm_source=later", TrackingReceiver.getInstallReferrer(app));
		assertEquals(intents + 2, AtlData.load(app).getNumberOfInstallIntentsReceived());
	}

	@Test
	public void referrerWithAMalformedEscapeIsKeptAsSentAndForwarded() {
		int intents = AtlData.load(app).getNumberOfInstallIntentsReceived();
		// The % in "50%off" is not followed by two hex digits, so the value is stored exactly as
		// sent, and the intent is still counted.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_campaign=50%off"));
		assertEquals("utm_campaign=50%off", InstallReceiver.readInstallReferrer(app));
		assertEquals(intents + 1, AtlData.load(app).getNumberOfInstallIntentsReceived());
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery, and the receivers run when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmStartsTheNamedServiceAndCanBeCancelled() {
		RalnevanAlarm alarm = new RalnevanAlarm(RalnevanAlarmReceiver.class.getName(), HeartbeatService.class.getName());
		// The 60000 ms argument is the delay that the trigger-time check below expects.
		alarm.initialize(app, 60000, false);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
		assertNotNull(scheduled);
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
		// Allows 5000 ms of drift between scheduling and this clock read.
		assertEquals(System.currentTimeMillis() + 60000, scheduled.triggerAtTime, 5000);

		// Delivers the saved intent of the scheduled PendingIntent straight to the receiver,
		// because Robolectric does not fire alarms on its own.
		new RalnevanAlarmReceiver().onReceive(app, shadowOf(scheduled.operation).getSavedIntent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());

		// After cancelling, no alarm may remain queued.
		alarm.cancelAlarm(app);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void intentReceiverLogsAMissingGoogleAccount() {
		broadcast(new Intent("com.google.android.gsf.LOGIN_ACCOUNTS_MISSING"));
		boolean logged = false;
		// Any one matching message under the tag is enough, since |= keeps the flag true once it
		// is set.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidIntentReceiver")) {
			logged |= item.msg.startsWith("No Google account has been set up");
		}
		assertTrue(logged);
	}
}

package com.ralnevan.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.ralnevan.testing.SdkTestRunner;
import com.test.android.MBUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The ad-tracking library's API as a game calls it (the referrer it stores and counts: ReceiversTest). */
@RunWith(SdkTestRunner.class)
public class TrackingReceiverTest {

	@Test
	public void apiCountsLaunchesAndCallsBackOnConfigurationAndInstallIntents() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> callbacks = new ArrayList<String>();
		TrackingReceiver.setCallback(new TrackingReceiver.ICallback() {
			public void onConfigured(int installIntentsReceived, boolean adsLibLoggingEnabled, boolean advertiserLoggingEnabled) {
				callbacks.add("configured " + installIntentsReceived);
			}

			public void onInstallIntent(int numberOfInstallIntentsReceived) {
				callbacks.add("install intent " + numberOfInstallIntentsReceived);
			}
		});
		try {
			// AtlData is cached for the process, so the counts go on from earlier tests; the library configures itself
			// once a process, so as if for the first time here.
			ReflectionHelpers.setStaticField(TrackingReceiver.class, "mConfigured", false);
			// Baselines, read before this test's launches, since the stored counts carry over from
			// earlier tests.
			int launches = AtlData.load(app).getNumberOfAppLaunches(), intents = AtlData.load(app).getNumberOfInstallIntentsReceived();
			// It is a first launch only when no launch has been counted yet.
			assertEquals(launches == 0, TrackingReceiver.isFirstLaunch(app));
			Robolectric.buildActivity(MBUnityPlayerActivity.class).setup();
			assertFalse(TrackingReceiver.isFirstLaunch(app));
			// Each activity setup counts one launch: two setups add 2.
			Robolectric.buildActivity(MBUnityPlayerActivity.class).setup();
			assertEquals(launches + 2, AtlData.load(app).getNumberOfAppLaunches());

			// Only the INSTALL_REFERRER action counts as an install intent. The other action adds
			// no install callback.
			new TrackingReceiver().onReceive(app, new Intent("com.example.OTHER").putExtra("referrer", "x"));
			new TrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dads"));
			// onConfigured comes once, with the count as it stood. Then the install callback comes
			// with that count plus one.
			assertEquals(List.of("configured " + intents, "install intent " + (intents + 1)), callbacks);
			// A referrer that is not well encoded is kept as it came.
			new TrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_term=50%"));
			assertEquals("utm_term=50%", TrackingReceiver.getInstallReferrer(app));
		} finally {
			// Cleared even on failure, so later tests don't call back into this list.
			TrackingReceiver.setCallback(null);
		}
	}
}

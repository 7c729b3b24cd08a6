package com.ralnevan.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.test.android.MBUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ralnevan.testing.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad-tracking library's API as a game calls it. */
@RunWith(SdkTestRunner.class)
public class TrackingReceiverTest {

	@Test
	public void apiCountsLaunchesAndInstallIntentsAndSwitchesLogging() {
		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> installIntents = new ArrayList<Integer>();
		TrackingReceiver.setCallback(new TrackingReceiver.ICallback() {
			public void onConfigured(int installIntentsReceived, boolean adsLibLoggingEnabled, boolean advertiserLoggingEnabled) {
			}

			public void onInstallIntent(int numberOfInstallIntentsReceived) {
				installIntents.add(numberOfInstallIntentsReceived);
			}
		});
		try {
			// AtlData is cached for the process, so the counts go on from earlier tests.
			int launches = AtlData.load(app).getNumberOfAppLaunches(), intents = AtlData.load(app).getNumberOfInstallIntentsReceived();
			assertEquals(launches == 0, TrackingReceiver.isFirstLaunch(app));
			Robolectric.buildActivity(MBUnityPlayerActivity.class).setup();
			assertFalse(TrackingReceiver.isFirstLaunch(app));
			Robolectric.buildActivity(MBUnityPlayerActivity.class).setup();
			assertEquals(launches + 2, AtlData.load(app).getNumberOfAppLaunches());

			new TrackingReceiver().onReceive(app, new Intent("com.example.OTHER").putExtra("referrer", "x"));
			new TrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dads"));
			assertEquals("utm_source=ads", TrackingReceiver.getInstallReferrer(app));
			assertEquals(List.of(intents + 1), installIntents);

			TrackingReceiver.enableAdsLibLogging(true);
			assertTrue(TrackingReceiver.adsLibLoggingEnabled());
			TrackingReceiver.enableAdsLibLogging(false);
			assertFalse(TrackingReceiver.adsLibLoggingEnabled());
		} finally {
			TrackingReceiver.setCallback(null);
		}
	}
}

package com.test.android;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MBUnityPlayerActivityTest {

    @Test
    public void launchForwardsLifecycleToAdjustAndChartboost() {
        Adjust.calls.clear();
        Chartboost.calls.clear();

        Robolectric.buildActivity(MBUnityPlayerActivity.class).setup();

        // TrackingReceiver.onCreate: AdevenReporter resumes Adjust, ChartBoostReporter starts Chartboost and its interstitial;
        // TrackingReceiver.onResume: both reporters do nothing on resume.
        assertEquals(Arrays.asList("onResume"), Adjust.calls);
        assertEquals(Arrays.asList("onCreate", "onStart", "startSession", "showInterstitial"), Chartboost.calls);
    }
}

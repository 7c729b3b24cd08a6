// Stand-in for the Chartboost SDK 4.x (com.chartboost.sdk.Chartboost, ads): records the calls, shows nothing.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {

    /** The calls made, in order: "onCreate", "onStart", "startSession", "showInterstitial", "onStop", "onDestroy". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static final Chartboost sharedChartboost = new Chartboost();

    public static Chartboost sharedChartboost() {
        return sharedChartboost;
    }

    /**
     * The real SDK uses the signature and the delegate, but this stub ignores both, along with the
     * activity; only the app id reaches the log.
     */
    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        record("onCreate", "appId " + appId);
    }

    public void onStart(Activity activity) {
        record("onStart", activity.toString());
    }

    public void startSession() {
        record("startSession", "");
    }

    public void showInterstitial() {
        record("showInterstitial", "nothing shown");
    }

    public void onStop(Activity activity) {
        record("onStop", activity.toString());
    }

    public void onDestroy(Activity activity) {
        record("onDestroy", activity.toString());
    }

    private static void record(String call, String detail) {
        calls.add(call);
        Log.i("Chartboost", call + " " + detail);
    }
}

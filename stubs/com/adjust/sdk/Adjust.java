// Stand-in for the Adjust SDK 3.x (com.adjust.sdk.Adjust, install and session tracking): records the calls, sends nothing.
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    /** The calls made, in order: "onResume", "onPause". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Activity activity) {
        calls.add("onResume");
        Log.i("Adjust", "onResume " + activity);
    }

    public static void onPause() {
        calls.add("onPause");
        Log.i("Adjust", "onPause");
    }
}

// Stand-in for Crittercism's Unity plug-in glue (com.crittercism.unity.CrittercismAndroid, crash reporting): records that Init ran, reports nothing.
package com.crittercism.unity;

import android.app.Application;
import android.util.Log;

public class CrittercismAndroid {

    /** The Application that Init was given; null until Init ran. */
    public static Application initializedWith;

    public static void Init(Application app) {
        initializedWith = app;
        Log.i("CrittercismAndroid", "Init " + app.getPackageName());
    }
}

// Stand-in for the Facebook Unity SDK's com.facebook.unity.FBUnityPlayerNativeActivity (Unity's native player activity): a plain Activity.
package com.facebook.unity;

import android.app.Activity;

public class FBUnityPlayerNativeActivity extends Activity {
}

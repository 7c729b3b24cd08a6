// Stand-in for the Facebook Unity SDK's com.facebook.unity.FBUnityPlayerActivity (Unity's player activity): a plain Activity.
package com.facebook.unity;

import android.app.Activity;

public class FBUnityPlayerActivity extends Activity {
}

/*
 * Connects a reflectively discovered ad-tracking library and the Ralnevan singleton to the
 * lifecycle of a Unity player activity built on FBUnityPlayerActivity. onCreate calls
 * atl_initialize, which loads the TrackingReceiver class by name and probes it for a public
 * onCreate(Activity) to choose one of two IAtlIntegration strategies. Each later callback runs the
 * superclass first, then the chosen strategy, then Ralnevan when it reports being initialized.
 * Both strategies resolve their Method handles once, at construction, through
 * findTrackingReceiverMethod. They then call those handles through invokeMethod, which logs
 * reflection failures and swallows them.
 */
package com.test.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.unity.FBUnityPlayerActivity;
import com.ralnevan.global.android.Ralnevan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MBUnityPlayerActivity extends FBUnityPlayerActivity {

    /**
     * Log tag shared by all detection and invocation messages, so the ATL trail can be filtered in
     * logcat.
     */
    private static final String ATL_TAG = "Unity ATL";
    
    /**
     * Set by atl_initialize when Class.forName succeeds. It stays null when the library is not on
     * the classpath, and then mAdTrackingLibrary stays null too.
     */
    private Class<?> mAtlClass_TrackingReceiver = null;
    
    private interface IAtlIntegration {
        void onCreate();
        void onStart();
        void onRestart();
        void onResume();
        void onPause();
        void onStop();
        void onDestroy();        
    }
    
    /**
     * Holds the chosen strategy. Null means there is no tracking library, and every lifecycle
     * override checks it before forwarding.
     */
    private IAtlIntegration mAdTrackingLibrary = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before the forward below, because this call is what assigns
        // mAdTrackingLibrary.
        atl_initialize();
        //Perform initialization actions for an ad-tracking library (ATL)
        
        if (mAdTrackingLibrary != null) {
            mAdTrackingLibrary.onCreate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ralnevan sees the result first, and the superclass handles it only when Ralnevan returns
        // false, so a handled request is not delivered twice.
        if (!Ralnevan.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        if (mAdTrackingLibrary != null) {
            mAdTrackingLibrary.onStart();
        }
        
        // Ralnevan is skipped until isInitialized returns true. A lifecycle event that arrives
        // earlier is not replayed later by this activity.
        if (Ralnevan.isInitialized()) {
            Ralnevan.getInstance().onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (mAdTrackingLibrary != null) {
            mAdTrackingLibrary.onPause();
        }
        
        if (Ralnevan.isInitialized()) {
            Ralnevan.getInstance().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (mAdTrackingLibrary != null) {
            mAdTrackingLibrary.onResume();
        }
        
        if (Ralnevan.isInitialized()) {
            Ralnevan.getInstance().onResume();
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (mAdTrackingLibrary != null) {
            mAdTrackingLibrary.onRestart();
        }
        
        if (Ralnevan.isInitialized()) {
            Ralnevan.getInstance().onRestart();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Superclass teardown runs before the library and Ralnevan are notified, the same
        // super-first order every callback here uses.
        super.onDestroy();
        
        if (mAdTrackingLibrary != null) {
            mAdTrackingLibrary.onDestroy();
        }
        
        if (Ralnevan.isInitialized()) {
            Ralnevan.getInstance().onDestroy();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if (mAdTrackingLibrary != null) {
            mAdTrackingLibrary.onStop();
        }
        
        if (Ralnevan.isInitialized()) {
            Ralnevan.getInstance().onStop();
        }
    }

    /**---------------------------------------------------------------------------------------
     * Method is called from onCreate() to initialize the ad-tracking library.
     *
     * "com.ralnevan.android.ads.TrackingReceiver" is accessed through reflection, so the
     * activity keeps working even if the class does not exist in the project.
     *
     * If the class fails to load in the first place, then the inner class implementation
     * of the integrate onCreate/onPause/onResume methods will not be created and the calls 
     * to TrackingReceiver will be ignored.
     * ---------------------------------------------------------------------------------------*/
    protected void atl_initialize() {
        try {
            mAtlClass_TrackingReceiver = Class.forName("com.ralnevan.android.ads.TrackingReceiver");
        } catch (ClassNotFoundException e) {
            // Do nothing. Assume library not integrated.
        }

        if (mAtlClass_TrackingReceiver != null) {
            // This is the probe: a public onCreate(Activity) selects the lifecycle-style strategy,
            // and its absence selects the older configure/session one. On the older library this
            // lookup also logs a not-found error, which is expected, and the probe result itself
            // is discarded.
            Method atlOnCreateMethod = findTrackingReceiverMethod("onCreate", Activity.class);
            if (atlOnCreateMethod == null) {
                mAdTrackingLibrary = new ATLObsoleteIntegration();
            } else {
                mAdTrackingLibrary = new ATLLifecycleIntegration();
            }
        } else {
        	Log.i(ATL_TAG, "ATL not integrated.");
        }
    }
    
    /**
     * Invokes method with args on owner. Every caller passes null, which reflection treats as a
     * static call. A null method does nothing, and the three checked reflection failures are
     * logged with class and method name instead of thrown, so a failing library call does not
     * abort the lifecycle callback.
     */
    protected void invokeMethod(Object owner, Method method, Object... args) {
        if (method != null) {
            try {
                Log.i(ATL_TAG, String.format("Invoking method %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()));
                method.invoke(owner, args);
            } catch (IllegalAccessException e) {
                Log.e(ATL_TAG, String.format("IllegalAccessException when invoking %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()), e);
            } catch (IllegalArgumentException e) {
                Log.e(ATL_TAG, String.format("IllegalArgumentException when invoking %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()), e);
            } catch (InvocationTargetException e) {
                Log.e(ATL_TAG, String.format("InvocationTargetException when invoking %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()), e);
            }
        }
    }
    
    /**
     * Returns the public method, inherited ones included, whose parameter types match exactly, or
     * null after logging. The match is exact: configure is sought as (Context, boolean, boolean),
     * so a declaration using Activity or Boolean would not be found. It dereferences
     * mAtlClass_TrackingReceiver, so it must run only after atl_initialize has loaded the class.
     */
    protected Method findTrackingReceiverMethod(String name, Class<?>... parameterTypes) {
        Method method = null;
        
        try {
            method = mAtlClass_TrackingReceiver.getMethod(name, parameterTypes);
        } catch (SecurityException e) {
            Log.e(ATL_TAG, String.format("Obtaining TrackingReceiver.%s caused SecurityException!", name));
        } catch (NoSuchMethodException e) {
            Log.e(ATL_TAG, String.format("TrackingReceiver.%s method not found!", name));
        }
        
        return method;
    }
    
    /**
     * Lifecycle-style strategy: each callback maps to the TrackingReceiver method of the same name
     * taking an Activity. The methods resolve independently, so a library lacking only
     * onRestart(Activity) still receives the other six calls.
     */
    private class ATLLifecycleIntegration implements IAtlIntegration {
        private Method mMethod_onCreate = null;
        private Method mMethod_onStart = null;
        private Method mMethod_onRestart = null;
        private Method mMethod_onResume = null;
        private Method mMethod_onPause = null;
        private Method mMethod_onStop = null;
        private Method mMethod_onDestroy = null;
                
        public ATLLifecycleIntegration() {
            Log.i(ATL_TAG, "Lifecycle integration");
            
            mMethod_onCreate = findTrackingReceiverMethod("onCreate", Activity.class);
            mMethod_onStart = findTrackingReceiverMethod("onStart", Activity.class);
            mMethod_onRestart = findTrackingReceiverMethod("onRestart", Activity.class);
            mMethod_onResume = findTrackingReceiverMethod("onResume", Activity.class);
            mMethod_onPause = findTrackingReceiverMethod("onPause", Activity.class);
            mMethod_onStop = findTrackingReceiverMethod("onStop", Activity.class);
            mMethod_onDestroy = findTrackingReceiverMethod("onDestroy", Activity.class);
        }
        
        @Override
        public void onCreate() {
            if (mMethod_onCreate != null) {
                // The outer activity instance is the Activity argument that the resolved signature
                // expects.
                invokeMethod(null, mMethod_onCreate, MBUnityPlayerActivity.this);
            }
        }
        @Override
        public void onStart() {
            if (mMethod_onStart != null) {
                invokeMethod(null, mMethod_onStart, MBUnityPlayerActivity.this);
            }
        }
        @Override
        public void onRestart() {
            if (mMethod_onRestart != null) {
                invokeMethod(null, mMethod_onRestart, MBUnityPlayerActivity.this);
            }
        }
        @Override
        public void onResume() {
            if (mMethod_onResume != null) {
                invokeMethod(null, mMethod_onResume, MBUnityPlayerActivity.this);
            }
        }
        @Override
        public void onPause() {
            if (mMethod_onPause != null) {
                invokeMethod(null, mMethod_onPause, MBUnityPlayerActivity.this);
            }
        }
        @Override
        public void onStop() {
            if (mMethod_onStop != null) {
                invokeMethod(null, mMethod_onStop, MBUnityPlayerActivity.this);
            }
        }
        @Override
        public void onDestroy() {
            if (mMethod_onDestroy != null) {
                invokeMethod(null, mMethod_onDestroy, MBUnityPlayerActivity.this);
            }
        }
    }
    
    /**
     * Older-API strategy: onCreate configures the library and starts a session, onDestroy stops
     * it, and the other five callbacks do nothing.
     */
    private class ATLObsoleteIntegration implements IAtlIntegration {
        private Method mMethod_configure = null;
        private Method mMethod_sendTrackingOnLaunch = null;
        private Method mMethod_startSession = null;
        private Method mMethod_stopSession = null;

        public ATLObsoleteIntegration() {
            Log.i(ATL_TAG, "Old-style integration");
            
            // The booleans passed later are autoboxed by the varargs call and unboxed by
            // Method.invoke to fit boolean.class.
            mMethod_configure = findTrackingReceiverMethod("configure", Context.class, boolean.class, boolean.class);
            mMethod_sendTrackingOnLaunch = findTrackingReceiverMethod("sendTrackingOnLaunch", Context.class, Intent.class);
            mMethod_startSession = findTrackingReceiverMethod("startSession", Context.class, Intent.class);
            mMethod_stopSession = findTrackingReceiverMethod("stopSession", Context.class);
        }
        
        @Override
        public void onCreate() {
            if (mMethod_configure != null) {
                // Runs in a fixed order: configure with both flags false, then launch tracking,
                // then startSession. The last two get the Intent from getIntent(), and each step
                // is skipped on its own when its method was not found.
                invokeMethod(null, mMethod_configure, MBUnityPlayerActivity.this, false, false);
            }
            
            if (mMethod_sendTrackingOnLaunch != null) {
                invokeMethod(null, mMethod_sendTrackingOnLaunch, MBUnityPlayerActivity.this, getIntent());
            }
            
            if (mMethod_startSession != null) {
                invokeMethod(null, mMethod_startSession, MBUnityPlayerActivity.this, getIntent());
            }
        }
        @Override
        public void onStart() {
        }
        @Override
        public void onRestart() {
        }
        @Override
        public void onResume() {
        }
        @Override
        public void onPause() {
        }
        @Override
        public void onStop() {
        }
        @Override
        public void onDestroy() {
            // Closes the session opened in onCreate; pause and stop leave it running.
            if (mMethod_stopSession != null) {
                invokeMethod(null, mMethod_stopSession, MBUnityPlayerActivity.this);
            }
        }
    }
}

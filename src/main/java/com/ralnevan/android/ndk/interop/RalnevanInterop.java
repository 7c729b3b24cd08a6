package com.ralnevan.android.ndk.interop;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;

import java.util.concurrent.Semaphore;

/**
Interop class for Ralnevan.initialize.
*/
public class RalnevanInterop {

	private static Activity mActivity = null;
	
	private static final String TAG = "RalnevanInterop";
	
	/**
	Runs Ralnevan.initialize on the UI thread and blocks until it has finished.
	*/
	public static void Ralnevan_initialize(final Activity activity, final ServerMode serverMode, 
			final String appId, final String appVersion, 
			final String consumerKey, final String consumerSecret) {
		
		mActivity = activity;
		
		// Must not be called on the UI thread. The wait below would then block the thread that has
		// to run release(), and the method would never return.
		final Semaphore semaphore = new Semaphore(1, false);
		
		try {
			semaphore.acquire(); // takes the only permit, so the next acquire waits for the UI thread's release()
		} catch (InterruptedException e) {
			// On interrupt the permit is still taken, because the wait below relies on it being
			// gone before the task is posted.
			semaphore.acquireUninterruptibly();
		}
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Ralnevan mob = Ralnevan.getInstance();
				mob.initialize(activity, serverMode, appId, appVersion, consumerKey, consumerSecret);
				semaphore.release();
			}
		});
				
		boolean bComplete = false;
		// Interrupts are retried, so the method returns only after initialize has finished on the
		// UI thread.
		while (!bComplete) {
			try {
				semaphore.acquire();
				bComplete = true;
			} catch (InterruptedException e) {
				bComplete = false;
			}
		}
	}
	
}

/*
 * Keeps one shared overlay that places a balance button in a RelativeLayout added over the current
 * activity's content. create replaces the shared instance, and getInstance throws until create has
 * run. show builds the container only when none exists, and rebuilds it when the remembered
 * activity has finished. hide detaches the container and clears it, so the next show builds a new
 * one.
 */
package com.ralnevan.ww.android.bank.balance;

import android.app.Activity;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralnevan.global.android.bank.ui.BalanceButton;

/**
 * Provides an Overlay that sits atop the main screen and shows the Ralnevan Balance.
 * The Balance Button is added on top of the Activity's content.
 */
public final class BalanceOverlay
{
	private Activity activity;
	private RelativeLayout container;
	
	// balanceOverlay singleton
	private static BalanceOverlay instance = null;
	
	public static BalanceOverlay create(final Activity activity)
	{
		instance = new BalanceOverlay(activity);
		return instance;
	}
	
	public static boolean isCreated()
	{
		return instance != null;
	}
	
	public static BalanceOverlay getInstance()
	{
		if(instance == null)
		{
			// If this throws, the Overlay has not been created.
			throw new RuntimeException();
		}
		return instance;
	}
	
	private BalanceOverlay(final Activity activity)
	{
		this.activity = activity;
	}
	
	public synchronized void show(final Activity activity, final int x, final int y, final BalanceButton balanceButton)
	{
		// A finishing activity's container is dropped so the new activity gets its own. Otherwise
		// an existing container is kept, and x, y and the passed button are ignored.
		if (this.activity.isFinishing())
		{
			this.container = null;
		}
		this.activity = activity;
		if (this.container == null)
        {
			final WindowManager wm = activity.getWindowManager();
			final Display display = wm.getDefaultDisplay();
			final int width = display.getWidth();
			final int height = display.getHeight();
			
            this.container = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(balanceButton.getLayoutParams());
            // Clamps the position so the button stays within the display: with display width 800,
            // button width 120 and x 750, leftMargin becomes 680.
            params.leftMargin = Math.min(x, width - balanceButton.getWidth());
            params.topMargin = Math.min(y, height - balanceButton.getHeight());
            balanceButton.setLayoutParams(params);
            this.container.addView(balanceButton);
            activity.addContentView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
	}
	
	public synchronized void hide()
	{
	    // While the activity is finishing, nothing is removed and the container stays set; the
	    // next show drops it through its own finishing check.
	    if (!this.activity.isFinishing())
        {
	        if (this.container != null) {
	            final ViewParent parent = this.container.getParent();
	            if (parent != null) {
	                ((FrameLayout)parent).removeView(this.container);
	                this.container = null;
	            }
	        }
        }
	}
}

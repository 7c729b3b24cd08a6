/*
 * Keeps one CommunityButton, wrapped in a full-screen RelativeLayout, that can be attached to any
 * activity and opens the community UI when clicked. initialize creates the instance and sizes the
 * button from the screen's shorter side. show re-themes, repositions and reattaches the container
 * to the given activity, and hide only makes the button invisible. getInstance throws until
 * initialize has run, and each initialize call replaces the previous instance.
 */
package com.ralnevan.ww.android.social.community;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Logger;

public final class CommunityButtonController implements View.OnClickListener {
	private static String TAG = "CommunityButtonController";

	/**
	 * Example: a 1080 by 1920 screen gives a short side of 1080 and a size of (int)(1080 *
	 * 0.11875) = 128 pixels.
	 */
	private static double SIZE_RATIO = 0.11875; // button size relative to the
												// shorter side of the screen

	private static CommunityButtonController instance = null;

	private Activity activity;

	private CommunityButton button;
	private RelativeLayout container;
	private int size;

	public static CommunityButtonController initialize(Activity activity) {
		instance = new CommunityButtonController(activity);
		return instance;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static CommunityButtonController getInstance() {
		if (instance == null) { throw new RuntimeException(); }
		return instance;
	}

	private CommunityButtonController(Activity activity) {
		this.activity = activity;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int shortSide = (width >= height) ? height : width;
		size = (int)(shortSide * SIZE_RATIO);

		button = new CommunityButton(activity);
		// Must come before any setPosition call that should use the real size.
		button.setSize(size);
		button.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

		container = new RelativeLayout(activity);
		container.addView(button);

		button.setOnClickListener(this);
	}

	public void show(Activity activity, Service.Gravity position, String theme) {
		// Stored so onClick opens the community UI on the activity most recently passed to show.
		this.activity = activity;

		button.setVisibility(View.VISIBLE);
		// Runs after the constructor's setSize, so the corner layout uses the computed size rather
		// than 0.
		button.setPosition(position);
		button.setTheme(theme);

		// remove container if it has a parent
		ViewGroup parent = (ViewGroup)container.getParent();
		// A view may have only one parent, so the container is detached from any earlier activity
		// before addContentView attaches it again.
		if (parent != null) {
			parent.removeView(container);
		}

		activity.addContentView(container,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		Logger.verbose(TAG, "NotificationBadge for WW is not implemented.");
	}

	/**
	 * Leaves the container attached; a later show makes the button visible again.
	 */
	public void hide() {
		button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		Service.showCommunityUI(activity);
	}
}

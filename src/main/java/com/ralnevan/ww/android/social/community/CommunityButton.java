/*
 * Builds a square image button with a badge image layered over its top-right area, both children
 * of this RelativeLayout. The constructor adds the button and the badge, hides the badge and lays
 * it out. setSize stores the edge length and recomputes the badge geometry from it. setPosition
 * pins the whole view to one corner of its parent using that stored size. setTheme swaps the
 * button's normal and pressed backgrounds. Because setPosition reads size, it only gives a
 * non-zero layout after setSize has run.
 */
package com.ralnevan.ww.android.social.community;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Logger;

public final class CommunityButton extends RelativeLayout {
	private ImageButton button;
	private ImageView badge;
	/**
	 * Rebuilt on every setTheme call and installed as the button background.
	 */
	private StateListDrawable stateDrawable;
	/**
	 * Edge length in pixels of the square view; it is 0 until setSize runs, which also makes the
	 * badge 0 by 0.
	 */
	private int size;

	private static String TAG = "CommunityButton";

	public CommunityButton(Context context) {
		super(context);

		button = new ImageButton(context);
		this.addView(button);

		// Runs while size is still 0, so the params built here are 0 by 0 until setPosition is
		// called again after setSize.
		setPosition(Service.Gravity.TOP_LEFT);

		badge = new ImageView(context);
		this.addView(badge);
		// A missing drawable only logs an error; the badge keeps no background and is hidden
		// anyway.
		try {
			final Resources resources = context.getResources();
			badge.setBackgroundDrawable(resources.getDrawable(resources.getIdentifier("ralnevan_notification_badge_n_community", "drawable", context.getPackageName())));
		} catch (Exception e) {
			Logger.error(TAG, "failed to find ralnevan_notification_badge_n_community.png");
		}
		badge.setVisibility(INVISIBLE);

		layoutBadge();
	}

	/**
	 * Forwards the listener to the inner ImageButton rather than registering it on this layout.
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		button.setOnClickListener(clickListener);
	}

	public void setSize(int size) {
		this.size = size;

		layoutBadge();
	}

	public void setPosition(Service.Gravity position) {
		// Width and height both come from size, so the view is always square.
		LayoutParams layoutParams = new LayoutParams(this.size, this.size);

		// TOP_LEFT and any value without its own case fall to the default branch, pinning the view
		// to the parent's top-left corner.
		switch (position) {
			case BOTTOM_LEFT:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			break;
			case BOTTOM_RIGHT:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			break;
			case TOP_RIGHT:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			break;
			case TOP_LEFT:
			default:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		}

		this.setLayoutParams(layoutParams);
	}

	public void setTheme(String theme) {
		String basicName = "ralnevan_community_basic";
		// Matching ignores case. Null or an unknown name falls back to the basic drawables, and
		// only an unknown non-null name is logged at info level.
		if (theme != null) {
			if (theme.equalsIgnoreCase("gray")) {
				basicName = "ralnevan_community_gray";
			} else if (theme.equalsIgnoreCase("blue")) {
				basicName = "ralnevan_community_blue";
			} else if (theme.equalsIgnoreCase("dark")) {
				basicName = "ralnevan_community_dark";
			} else if (!theme.equalsIgnoreCase("basic")) {
				Logger.info(TAG, "Invalid theme. Automatically choose basic.");
			}
		} else {
			Logger.verbose(TAG, "Theme is null. Automatically choose basic.");
		}
		// The pressed drawable name is the chosen base plus "_down", e.g.
		// "ralnevan_community_blue_down".
		String pressedName = basicName + "_down";
		stateDrawable = new StateListDrawable();

		final Resources resources = getContext().getResources();
		try {
			int basicId = resources.getIdentifier(basicName, "drawable", getContext().getPackageName());
			// The normal entry requires enabled and not pressed; a negative attribute id means
			// that state must be absent. A disabled, unpressed button therefore matches neither
			// entry.
			int[] basicState = {android.R.attr.state_enabled, -android.R.attr.state_pressed};
			stateDrawable.addState(basicState, resources.getDrawable(basicId));
		} catch (Resources.NotFoundException e) {
			Logger.error(TAG, "failed to find " + basicName + ".png");
		}
		try {
			int pressedId = resources.getIdentifier(pressedName, "drawable", getContext().getPackageName());
			int[] pressedState = {android.R.attr.state_pressed};
			stateDrawable.addState(pressedState, resources.getDrawable(pressedId));
		} catch (Resources.NotFoundException e) {
			Logger.error(TAG, "failed to find " + pressedName + ".png");
		}
		button.setBackgroundDrawable(stateDrawable);
	}

	private void layoutBadge() {
		// Stretches the button over the whole layout so the badge overlays it.
		button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// For size 100: badgeSize 63, topMargin 5, leftMargin 100 - 63 - 5 = 32, so the badge sits
		// 5 pixels in from the top and right edges.
		int badgeSize = (int)Math.floor(size * 0.63);
		int topMargin = (int)Math.floor(size * 0.05);
		int leftMargin = (int)(Math.floor(size - badgeSize) - Math.floor(size * 0.05));
		LayoutParams layoutParams = new LayoutParams(badgeSize, badgeSize);
		layoutParams.setMargins(leftMargin, topMargin, 0, 0);
		badge.setLayoutParams(layoutParams);
	}
}

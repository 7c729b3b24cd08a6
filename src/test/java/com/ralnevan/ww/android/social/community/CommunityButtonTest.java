/*
 * Checks the community button over the game from start to finish: Service.showMessage shows it at
 * the bottom right with a themed two-state image, and a click on that image opens the web screen
 * whose page path begins with community. After that page closes, Service.start hides the button
 * again. The leftover-screen step runs before and after the test, because a web screen and its
 * load timer outlive a test.
 */
package com.ralnevan.ww.android.social.community;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.ww.android.ui.mobageweb.WebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** J32: the community button over the game. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowSocialServiceProxies.class)
public class CommunityButtonTest {

	/**
	 * Runs on both sides of the test: first so a screen left by an earlier test is not taken for
	 * this one, then so this test's screen cannot reach the next.
	 */
	@Before
	@After
	public void endScreen() {
		WebPage.endAnyScreen();
	}

	@Test
	public void showMessageShowsTheButtonThatOpensTheCommunityAndStartHidesIt() {
		Activity activity = TestGame.launch().get();
		Service.showMessage(activity, Service.Gravity.BOTTOM_RIGHT, "blue");
		NativeSide.idleBriefly();

		CommunityButton button = TestGame.find(activity, CommunityButton.class);
		assertEquals(View.VISIBLE, button.getVisibility());
		// getRules() is indexed by rule constant, and TRUE there means the button is aligned to
		// its parent's right edge, as BOTTOM_RIGHT asks.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		View image = button.getChildAt(0);
		assertEquals("the blue theme's image and its pressed image", 2, ((StateListDrawable) image.getBackground()).getStateCount());

		image.performClick();
		WebPage page = WebPage.loaded();
		assertEquals("community", page.url.getPathSegments().get(0));
		page.close("status=success");

		// Starting the service again hides the button. It stays in the layout as INVISIBLE rather
		// than being removed, so the same reference can still be checked.
		Service.start(activity);
		NativeSide.idleBriefly();
		assertEquals(View.INVISIBLE, button.getVisibility());
	}
}

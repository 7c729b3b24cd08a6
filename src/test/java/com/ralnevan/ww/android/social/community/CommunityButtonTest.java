package com.ralnevan.ww.android.social.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J32: the community button over the game. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowSocialServiceProxies.class)
public class CommunityButtonTest {

	@Before
	@After
	public void endScreen() {
		if (RalnevanWebManager.isRunning()) {
			RalnevanWebManager.finish(DismissableAPIStatus.error, null, null);
		}
	}

	private static CommunityButton find(View view) {
		if (view instanceof CommunityButton) {
			return (CommunityButton) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CommunityButton found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void showMessageShowsTheButtonThatOpensTheCommunityAndStartHidesIt() {
		Activity activity = TestGame.launch().get();
		Service.showMessage(activity, Service.Gravity.BOTTOM_RIGHT, "blue");
		NativeSide.idleBriefly();

		CommunityButton button = find(activity.getWindow().getDecorView());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		View image = button.getChildAt(0);
		assertEquals("the blue theme's image and its pressed image", 2, ((StateListDrawable) image.getBackground()).getStateCount());

		image.performClick();
		NativeSide.idleBriefly();
		Dialog screen = ShadowDialog.getLatestDialog();
		assertTrue(screen.isShowing());
		WebView view = ReflectionHelpers.getField(screen, "webView");
		assertEquals("community", Uri.parse(shadowOf(view).getLastLoadedUrl()).getPathSegments().get(0));
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ngcore://closeWebView/1?status=success");
		NativeSide.idleBriefly();

		Service.start(activity);
		NativeSide.idleBriefly();
		assertEquals(View.INVISIBLE, button.getVisibility());
	}
}

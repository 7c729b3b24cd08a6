package com.ralnevan.android.ndk.interop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.ralnevan.global.android.TestGame.post;

import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnevan.testing.SdkTestRunner;
import org.robolectric.annotation.Config;

/** Notifications handed to the game's native side through the *Proxies, and to Java observers. */
@RunWith(SdkTestRunner.class)
@Config(shadows = { ShadowAuthProxies.class, ShadowSocialServiceProxies.class, ShadowRalnevanProxies.class })
public class NotificationProxiesTest {

	// Lets the add-observer methods of different proxy classes go into one array, kept in step
	// with names and posts by index.
	private interface Add {
		void add(long callback, long observer, String name);
	}

	private interface Remove {
		void remove(long observer);
	}

	@Test
	public void nativeObserversGetEachPostUntilRemoved() {
		String[] names = { "UserLogin", "UserLogout", "UserSessionReestablished", "UserGradeUpgrade", "BalanceUpdate",
				"RalnevanUIVisible", "RemoteMessage" };
		String[] posts = { "MBUserLoginNotification_Post", "MBUserLogoutNotification_Post",
				"MBUserSessionReestablishedNotification_Post", "MBUserGradeUpgradeNotification_Post",
				"MBBalanceUpdateNotification_Post", "MBRalnevanUIVisibleNotification_Post", "MBRemoteMessageNotification_Post" };
		Add[] adds = { AuthProxies::MBUserLoginNotification_AddObserver, AuthProxies::MBUserLogoutNotification_AddObserver,
				AuthProxies::MBUserSessionReestablishedNotification_AddObserver, AuthProxies::MBUserGradeUpgradeNotification_AddObserver,
				SocialServiceProxies::MBBalanceUpdateNotification_AddObserver, RalnevanProxies::MBRalnevanUIVisibleNotification_AddObserver,
				RalnevanProxies::MBRemoteMessageNotification_AddObserver };
		Remove[] removes = { AuthProxies::MBUserLoginNotification_RemoveObserver, AuthProxies::MBUserLogoutNotification_RemoveObserver,
				AuthProxies::MBUserSessionReestablishedNotification_RemoveObserver, AuthProxies::MBUserGradeUpgradeNotification_RemoveObserver,
				SocialServiceProxies::MBBalanceUpdateNotification_RemoveObserver, RalnevanProxies::MBRalnevanUIVisibleNotification_RemoveObserver,
				RalnevanProxies::MBRemoteMessageNotification_RemoveObserver };
		// Clearing the recorded calls first makes each count start at zero.
		NativeSide.clear();
		for (int i = 0; i < names.length; i++) {
			// Each entry uses its own ids: for i = 0, UserLogin gets callback 900 and observer
			// 700.
			adds[i].add(900 + i, 700 + i, names[i]);
			Notification posted = post(names[i]);
			// The shadow records the ids as boxed Longs, so the expected values are written 900L +
			// i and 700L + i.
			assertArrayEquals(names[i], new Object[] { 900L + i, 700L + i, posted }, NativeSide.last(posts[i]));
			removes[i].remove(700 + i);
			post(names[i]);
			// The count stays at 1, so the post made after removing the observer never reached the
			// native side.
			assertEquals(names[i], 1, NativeSide.count(posts[i]));
		}
	}

	@Test
	public void javaObserverGetsPostsUntilRemoved() {
		final List<Notification> received = new ArrayList<Notification>();
		Observer observer = AuthNotifications.UserLogin.addObserver(new NotificationCenter.INotificationCenterCallback() {
			public void onNotificationReceived(Notification notification) {
				received.add(notification);
			}
		});
		Notification login = post("UserLogin");
		// A UserLogout post must not reach an observer of UserLogin.
		post("UserLogout");
		AuthNotifications.UserLogin.removeObserver(observer);
		post("UserLogin");
		assertEquals(1, received.size());
		// post returns the Notification it sent, and the observer is expected to receive that same
		// notification.
		assertEquals(login, received.get(0));
	}

	@Test
	public void unitySendMessageProxyReachesTheUnityPlayer() {
		RalnevanUnity.UnitySendMessageProxy("GameManager", "OnLogin", "{\"ok\":true}");
		// The latest entry of sentMessages holds the object name, the method and the message, in
		// that order.
		String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
		assertArrayEquals(new String[] { "GameManager", "OnLogin", "{\"ok\":true}" }, sent);
	}
}

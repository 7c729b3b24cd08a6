package com.ralnevan.global.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.RalnevanInterop;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.test.android.MBUnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import standin.PlatformServer;

/**
 * Starts the game as Unity does: the platform stand-in (one per test run, the SDK pointed at it through
 * ralnevan.server), the Unity activity, then RalnevanInterop.Ralnevan_initialize from the game's script.
 */
public final class TestGame {

	/**
	 * Tests open transactions for this app key and version, so the bank is looked up under them.
	 */
	public static final String APP_KEY = "pirate-bash";
	public static final String APP_VERSION = "1.0";
	public static final String CONSUMER_KEY = "pb-consumer-key";
	public static final String CONSUMER_SECRET = "pb-consumer-secret";

	private static PlatformServer server;

	/**
	 * Synchronized so callers on other threads share one server. The property is set on every
	 * call, even after the server exists, because each sandbox keeps its own static field.
	 */
	public static synchronized PlatformServer server() {
		if (server == null) {
			try {
				server = PlatformServer.start();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		// each Robolectric sandbox (one per set of shadows) has its own TestGame and server: point the SDK at this one
		System.setProperty("ralnevan.server", server.url());
		return server;
	}

	/** The Unity activity, created and resumed, with the SDK initialized for the SANDBOX server mode. */
	public static ActivityController<MBUnityPlayerActivity> launch() {
		// The server and its ralnevan.server property must exist before the SDK starts, and
		// NativeSide is cleared so an earlier test's callbacks are not awaited.
		server();
		NativeSide.clear();
		// setup() creates, starts and resumes the activity, which the SDK is then given to
		// initialize with.
		ActivityController<MBUnityPlayerActivity> controller = Robolectric.buildActivity(MBUnityPlayerActivity.class).setup();
		Activity activity = controller.get();
		RalnevanInterop.Ralnevan_initialize(activity, ServerMode.SANDBOX, APP_KEY, APP_VERSION, CONSUMER_KEY, CONSUMER_SECRET);
		return controller;
	}

	/** The first view of the type on the activity's window, or null. */
	public static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first, parent before children, stopping at the first match, so a matching view wins
	 * over its children and earlier children over later ones.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		T found = type.isInstance(view) ? type.cast(view) : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = find(((ViewGroup) view).getChildAt(i), type);
		}
		return found;
	}

	/** Posts the SDK's notification of this name, as the SDK does. */
	public static Notification post(String name) {
		// Built and posted through the __private hooks, the same path the SDK's own notifications
		// take.
		Notification notification = Notification.__private.create(name);
		NotificationCenter.__private.getInstance().postNotification(notification);
		return notification;
	}
}

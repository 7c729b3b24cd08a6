package com.elrora.androidplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.testing.SdkTestRunner;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PlatformServer;

/** The Unity HTTP plug-in: GET, form POST, and a null reply on a failed request. */
@RunWith(SdkTestRunner.class)
public class KFFHttpRequestTest {

	private static boolean echoAdded;

	@Test
	public void getPostAndFailedRequestAnswerUnity() {
		PlatformServer server = TestGame.server();
		// Static, so the handler is added only once even when this test runs again against the
		// same server.
		if (!echoAdded) {
			echoAdded = true;
			// The game's own web server: /kff/echo answers with the method and the body it got.
			server.add(call -> {
				// Returning false leaves paths outside /kff/ to the server's other handlers.
				if (!call.path.startsWith("/kff/")) {
					return false;
				}
				if (call.path.equals("/kff/echo")) {
					call.reply(200, call.method + ":" + call.body);
				} else if (call.path.equals("/kff/none")) {
					call.reply(204, "");
				} else {
					call.reply(404, "{}");
				}
				return true;
			});
		}
		KFFHttpRequest.instance(); // as the game does first
		KFFHttpRequest.SetContext(RuntimeEnvironment.getApplication());
		// With no post data the plug-in sends a GET with an empty body, hence "GET:".
		KFFHttpRequest.ClearPostData();
		assertArrayEquals(new String[] { "KFFAndroidPlugin", "HttpResponse", "GET:" }, request(server.url() + "/kff/echo"));
		KFFHttpRequest.AddPostData("name", "pirate");
		KFFHttpRequest.AddPostData("score", "12");
		// With post data it switches to POST and sends the fields form-encoded, in the order they
		// were added and joined with "&".
		assertArrayEquals(new String[] { "KFFAndroidPlugin", "HttpResponse", "POST:name=pirate&score=12" },
				request(server.url() + "/kff/echo"));
		// The post data is the request's own: clearing it for the next request while this one waits changes nothing.
		List<Runnable> waiting = new ArrayList<Runnable>();
		// Captures the request's task instead of running it, so ClearPostData runs while the
		// request is still waiting.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		KFFHttpRequest.HttpRequest(server.url() + "/kff/echo");
		KFFHttpRequest.ClearPostData();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs the captured task on this thread, then idles the main looper so the reply it posted
		// reaches Unity.
		waiting.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { "KFFAndroidPlugin", "HttpResponse", "POST:name=pirate&score=12" },
				UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
		// A 404 and an empty 204 both reach Unity as a null body.
		assertArrayEquals(new String[] { "KFFAndroidPlugin", "HttpResponse", null }, request(server.url() + "/kff/missing"));
		assertArrayEquals(new String[] { "KFFAndroidPlugin", "HttpResponse", null }, request(server.url() + "/kff/none"));
	}

	/**
	 * Returns the newest Unity message once the count has grown past what it was before the call.
	 * This fails after NativeSide.WAIT_MILLIS.
	 */
	private static String[] request(String url) {
		int before = UnityPlayer.sentMessages.size();
		KFFHttpRequest.HttpRequest(url);
		NativeSide.awaitTrue("the reply to " + url, () -> UnityPlayer.sentMessages.size() > before);
		return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
	}
}

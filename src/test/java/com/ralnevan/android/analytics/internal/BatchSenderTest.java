/*
 * Tests BatchSender and EventReporterSession, either against the test game's server or against
 * stub RequestSenders whose behaviour each test fixes. The first test switches the server's
 * analytics pipe off and then on again. The batch refused while it was off must land in the
 * RequestGate store and be delivered exactly once later. The other tests check three more cases: a
 * sender that always throws, an event still being processed on the executor while the user logs
 * in, and a reply body that is not valid JSON.
 */
package com.ralnevan.android.analytics.internal;

import static com.ralnevan.global.android.AnalyticsPipe.awaitCount;
import static com.ralnevan.global.android.AnalyticsPipe.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowRalnevanProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.ww.android.network.HttpResponseListener;
import com.ralnevan.ww.android.network.util.Request;
import com.ralnevan.ww.android.network.util.RequestGate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PlatformServer;

/** Delivery of analytics batches: timer flush, the SQLite store "requests" for a batch the pipe could not take, an event written during a login. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowRalnevanProxies.class)
public class BatchSenderTest {

	@Test
	public void refusedBatchIsStoredResentOnceAndRemoved() throws Exception {
		PlatformServer server = TestGame.server();
		RequestGate store = new RequestGate(RuntimeEnvironment.getApplication());
		BatchSender sender = new BatchSender(new NgPipesSender(new HttpHost("analytics-sandbox.example", 443, "https"),
				RuntimeEnvironment.getApplication()), store);
		try {
			// While analyticsDown is set, the server refuses analytics batches; the finally block
			// resets it so that later tests find the pipe up.
			server.analyticsDown = true;
			sender.send("{\"evid\":\"J7KEPT\"}", new HttpResponseListener() {});
			Request kept = awaitStored(store);
			assertTrue(kept.getBody().contains("{\"evid\":\"J7KEPT\"}\r\n"));
			// Nothing tagged J7KEPT has reached the pipe yet, so the batch exists only in the
			// store.
			assertEquals(0, count("J7KEPT"));

			server.analyticsDown = false;
			sender.send("{\"evid\":\"J7NEXT\"}", new HttpResponseListener() {});
			// Sending J7NEXT once the pipe is up also delivers the stored J7KEPT.
			awaitCount(1, "J7KEPT");
			awaitCount(1, "J7NEXT");
			sender.send("{\"evid\":\"J7LAST\"}", new HttpResponseListener() {});
			awaitCount(1, "J7LAST");
			// After one more send the store is empty, and J7KEPT is still counted once, so it was
			// not resent twice.
			assertNull(store.nextRequest());
			assertEquals(1, count("J7KEPT"));
		} finally {
			server.analyticsDown = false;
			sender.close();
		}
	}

	/**
	 * The store's nextRequest is called several times here and is expected to return the same
	 * stored request each time. NativeSide.awaitTrue keeps running the main looper until that
	 * request appears.
	 */
	private static Request awaitStored(RequestGate store) {
		NativeSide.awaitTrue("the refused batch in the store", () -> store.nextRequest() != null && store.nextRequest().getBody().contains("J7KEPT"));
		return store.nextRequest();
	}

	@Test
	public void batchTheSenderThrowsOnIsKeptAndResent() throws Exception {
		final List<String> tried = new ArrayList<String>();
		BatchSender sender = new BatchSender(new RequestSender() {
			public void send(String content, HttpResponseListener listener) throws Exception {
				// The prefix {"evid":" is 9 characters, so substring(9, 14) picks out the
				// 5-character evid, for example J7ONE.
				tried.add(content.substring(9, 14));
				throw new java.io.IOException("no route");
			}
			public void close() {
			}
			public boolean isOpen() {
				return true;
			}
		}, new RequestGate(RuntimeEnvironment.getApplication()));
		// The pad adds 32768 'x' characters, so each event's content is over 32 KB.
		String pad = "\",\"pad\":\"" + new String(new char[32768]).replace('\0', 'x') + "\"}";
		for (String evid : new String[] { "J7ONE", "J7TWO", "J7SIX" }) {
			sender.send("{\"evid\":\"" + evid + pad, new HttpResponseListener() {});
		}
		// The flush timer is stopped before the list is checked, so no timed flush adds attempts
		// during the assertion.
		sender.cancelTimer();
		// This order of attempts is what the test pins: J7ONE is tried again before J7TWO and
		// again before J7SIX.
		assertEquals(List.of("J7ONE", "J7ONE", "J7TWO", "J7ONE", "J7SIX"), tried);
	}

	@Test
	public void eventBeingWrittenWhileTheUserLogsInIsSent() throws Exception {
		final List<String> sent = new ArrayList<String>();
		final CountDownLatch writing = new CountDownLatch(1), loggedIn = new CountDownLatch(1);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		EventReporterSession session = new EventReporterSession(executor, new RequestSender() {
			public void send(String content, HttpResponseListener listener) {
				sent.add(content);
			}
			public void close() {
			}
			public boolean isOpen() {
				return true;
			}
		}, List.of(evt -> {
			// The processor blocks the single executor thread on the j7 event until the test has
			// called login. The writing latch tells the test that the event is mid-processing.
			if (evt.has("j7")) {
				writing.countDown();
				loggedIn.await();
			}
		}), "Login", "", RuntimeEnvironment.getApplication());
		session.reportJson("{\"evid\":\"J7WRITTEN\",\"j7\":1}");
		writing.await();
		session.login(4242, "pirate");
		loggedIn.countDown();
		// The executor has one thread and runs tasks in order, so waiting on an empty task means
		// all earlier work, including the send, has finished.
		executor.submit(() -> {}).get();
		assertTrue("sent: " + sent, sent.get(sent.size() - 1).contains("J7WRITTEN"));
	}

	@Test
	public void unreadableReplyFailsTheBatchOnce() {
		final List<String> outcomes = new ArrayList<String>();
		BatchSender sender = new BatchSender(new RequestSender() {
			public void send(String content, HttpResponseListener listener) {
				// The stub answers with an HTML body in place of JSON, so BatchSender has to turn
				// the reply into a failure.
				listener.onSuccess("<html>busy</html>");
			}
			public void close() {
			}
			public boolean isOpen() {
				return true;
			}
		}, new RequestGate(RuntimeEnvironment.getApplication()));
		sender.sendRequests("{\"evid\":\"J7\"}", false, new HttpResponseListener() {
			@Override
			public void onSuccess(String content) {
				outcomes.add("success");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				outcomes.add("failure");
			}
		});
		sender.cancelTimer();
		// Exactly one outcome is recorded, so the listener is not also told of success.
		assertEquals(1, outcomes.size());
		assertEquals("failure", outcomes.get(0));
	}
}

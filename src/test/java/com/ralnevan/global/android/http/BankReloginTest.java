/*
 * Tests that a bank balance request refused because the session's OAuth 2 token has expired is
 * sent again after a new session is opened. Each test launches the game, replaces the stored token
 * with an expired one through expiredSession, calls Service.getCurrentBalance with a native
 * callback proxy and reads the callback's arguments through NativeSide.await. The cases differ in
 * which credentials remain for the new session: the stored auth token, a saved guest nickname and
 * password, or nothing at all; one case has the server refuse the retry as well. balanceReads
 * counts the balance requests the bank received, which shows whether a request went out once or
 * twice.
 */
package com.ralnevan.global.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.android.ndk.interop.SocialServiceProxies;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.bank.TestBank;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.util.SessionStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.BankApi;
import standin.PlatformServer;
import standin.SocialApi;

/** A bank request answered 401 opens a new session (POST session) and is sent again. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowSocialServiceProxies.class)
public class BankReloginTest {

	/** The logged-in user's bank session has expired: the bank no longer knows its OAuth 2 token. */
	private static BankApi expiredSession(String authToken) {
		// The bank starts logged in with 250 of the given currency; the session store is changed
		// only afterwards, so the bank has a matching session until the token is overwritten.
		BankApi bank = TestBank.loggedIn(250, "Gold");
		Context context = RalnevanImpl.getInstance().getContext();
		SessionStore store = SessionStore.getInstance(context);
		store.setOauth2Token("expired");
		// Null keeps the auth token that the login stored; any other value, such as the empty
		// string two tests pass, replaces it and so decides what the new session can be opened
		// with.
		if (authToken != null) {
			store.setAuthToken(authToken);
		}
		// The changed tokens are saved through the context before any request is made, so the
		// balance call below starts from the expired state.
		store.save(context);
		return bank;
	}

	private static long balanceReads(BankApi bank) {
		// Counts request log entries exactly equal to "GET bank/balance"; a request sent again
		// after a 401 shows up as a second entry.
		return bank.requests.stream().filter("GET bank/balance"::equals).count();
	}

	@Test
	public void withTheAuthTokenTheRequestIsSentAgainInANewSession() {
		TestGame.launch();
		BankApi bank = expiredSession(null);
		Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
		// In these tests index 2 of the callback's arguments is the status, index 3 the error and
		// index 6 the balance.
		Object[] answer = NativeSide.await("getCurrentBalanceCallback");
		assertEquals(SimpleAPIStatus.success, answer[2]);
		assertEquals(250, answer[6]);
		// Two reads: the first is refused for the expired token, the second is sent in the new
		// session and answers 250.
		assertEquals(2, balanceReads(bank));
		// The stored token must now be one the server itself issued, which proves the retry did
		// not reuse the expired token.
		String token = SessionStore.getInstance(RalnevanImpl.getInstance().getContext()).getOauth2Token();
		assertNotEquals("expired", token);
		assertTrue(TestGame.server().issuedTokens.contains(token));
	}

	@Test
	public void withTheGuestCredentialsTheRequestIsSentAgainInANewSession() {
		TestGame.launch();
		Context context = RalnevanImpl.getInstance().getContext();
		// The guest registered on the server has the same nickname and password that are then
		// saved on the device, and belongs to the test bank's user.
		SocialApi.on(TestGame.server()).addGuest("guest-7", "secret", TestBank.USER);
		MBUUser.saveNickname(context, "guest-7");
		MBUUser.savePassword(context, "secret");
		// With the auth token emptied, the new session can only be opened with the saved nickname
		// and password.
		expiredSession("");
		Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
		assertEquals(SimpleAPIStatus.success, NativeSide.await("getCurrentBalanceCallback")[2]);
	}

	@Test
	public void aRequestRefusedInTheNewSessionTooIsAnsweredWithTheRefusal() {
		TestGame.launch();
		expiredSession(null);
		// The server's handler list is read by reflection; the refusing handler is put at its
		// front and returns true for each call it answers.
		List<PlatformServer.Area> areas = ReflectionHelpers.getField(TestGame.server(), "areas");
		AtomicInteger refused = new AtomicInteger();
		PlatformServer.Area refuse = call -> {
			if (!call.path.equals("bank/balance")) return false;
			refused.incrementAndGet();
			// Every balance request is refused, including the one sent again in the new session.
			call.reply(401, "{\"success\":false,\"error\":401}");
			return true;
		};
		areas.add(0, refuse);
		try {
			Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
			assertEquals(401, ((Error) NativeSide.await("getCurrentBalanceCallback")[3]).getCode());
			// Exactly two refusals, the first request and one retry, so a retry that is refused
			// again is not sent once more.
			assertEquals(2, refused.get());
		} finally {
			// Removed in finally so that a failed assertion does not leave the refusing handler on
			// the server.
			areas.remove(refuse);
		}
	}

	@Test
	public void withoutCredentialsTheCallerHearsOnceThatThereIsNoSession() {
		TestGame.launch();
		BankApi bank = expiredSession("");
		Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
		// Without an auth token or guest credentials no session can be opened, and the callback
		// carries NO_AUTH_TOKEN.
		assertEquals(ErrorMap.NO_AUTH_TOKEN.getCode(), ((Error) NativeSide.await("getCurrentBalanceCallback")[3]).getCode());
		// a second call: by its answer, a retry or a second answer of the first call would have come
		Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
		// Waits for at least two answers and then requires exactly two, so a duplicate answer to
		// the first call would show up as a count of three.
		NativeSide.awaitTrue("the second call's answer", () -> NativeSide.count("getCurrentBalanceCallback") >= 2);
		assertEquals(2, NativeSide.count("getCurrentBalanceCallback"));
		// One balance read per call: the call whose session could not be renewed sent no second
		// request.
		assertEquals(2, balanceReads(bank));
	}
}

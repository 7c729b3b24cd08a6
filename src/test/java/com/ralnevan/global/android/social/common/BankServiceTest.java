/*
 * Exercises the bank calls that Service offers to native code: the balance button, the current
 * balance and its details, the coin item list, the refusal of one currency, and gifts. Each test
 * launches the game, prepares a logged-in bank through bank(), calls a Service method with a
 * callback proxy and checks the arguments that NativeSide.await returns; index 2 is the status and
 * index 3 the error, with result values after them. balanceReads counts balance requests on the
 * bank. balanceObservers reads by reflection how many observers the notification center holds for
 * BalanceUpdate, which shows whether the button registers when shown and unregisters when hidden.
 */
package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.android.ndk.interop.SocialServiceProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.TestBank;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.SocialServiceNotifications;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.ww.android.bank.balance.CoinBalanceButton;
import com.ralnevan.ww.android.ui.mobageweb.WebPage;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.BankApi;

/** The bank's Service methods as the game calls them, answered through the SocialServiceProxies callbacks. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowSocialServiceProxies.class)
public class BankServiceTest {

	/**
	 * The icon address each prepared bank reports; the balance answers must pass it back
	 * unchanged.
	 */
	private static final String ICON = "https://cdn.example/gold.png";

	private static BankApi bank(int balance, String currency) {
		BankApi bank = TestBank.loggedIn(balance, currency);
		bank.currencyIcon = ICON;
		return bank;
	}

	private static long balanceReads(BankApi bank) {
		return bank.requests.stream().filter("GET bank/balance"::equals).count();
	}

	private static int balanceObservers() {
		// Reaches NotificationCenter's static backend and its name-to-Observable map by
		// reflection; a BalanceUpdate entry must already exist, or countObservers is called on
		// null.
		Map<String, Observable> byName = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(NotificationCenter.class, "backend"), "observersByName");
		return byName.get("BalanceUpdate").countObservers();
	}

	@Test
	public void balanceButtonShowsTheBalanceRefreshesOpensTheBankAndHides() {
		Activity activity = TestGame.launch().get();
		BankApi bank = bank(250, "MobaCoin");
		Service.showBalanceButton(activity, 10, 20, 300, 100, new SocialServiceProxies.showBalanceButtonCallback_Proxy(1, 2));
		assertEquals(SimpleAPIStatus.success, NativeSide.await("showBalanceButtonCallback")[2]);
		CoinBalanceButton button = TestGame.find(activity, CoinBalanceButton.class);
		assertNotNull("the balance button is on the activity", button);
		// Counted while the button is shown, and compared at the end after resume has hidden it.
		int observers = balanceObservers();
		// Waits for a balance read and for the icon bitmap to load, so that the background
		// captured next is the drawing with the icon.
		NativeSide.awaitTrue("the button to read the balance and show it with the coin icon",
				() -> balanceReads(bank) >= 1 && ReflectionHelpers.getField(button, "iconBitmap") != null);
		NativeSide.idleBriefly(); // the draw with the icon lands
		// Kept for a comparison by identity: the redraw after the update must install a different
		// background object.
		Drawable shown = button.getBackground();

		bank.balance = 180;
		// The new balance of 180 is read after BalanceUpdate is posted, so the second read gives a
		// value different from the first.
		TestGame.post("BalanceUpdate");
		NativeSide.awaitTrue("the button to read the balance again and redraw",
				() -> balanceReads(bank) >= 2 && button.getBackground() != shown);

		button.performClick();
		WebPage page = WebPage.loaded();
		// The first path segment of the loaded page's URL must be "bank".
		assertEquals("the bank page opens", "bank", page.url.getPathSegments().get(0));
		// Closes the page with a dismiss status so that the test can go on to resume.
		page.close("status=dismiss");

		Service.resume(activity);
		assertNull("resume hides the button", TestGame.find(activity, CoinBalanceButton.class));
		// One observer fewer than while the button was shown: hiding the button also stops it from
		// following balance updates.
		assertEquals("the hidden button no longer follows the balance", observers - 1, balanceObservers());
	}

	@Test
	public void currentBalanceAndItsDetails() {
		TestGame.launch();
		bank(250, "Gold");
		Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
		// For getCurrentBalance, index 4 holds the currency, index 5 the icon and index 6 the
		// amount.
		Object[] balance = NativeSide.await("getCurrentBalanceCallback");
		assertEquals(SimpleAPIStatus.success, balance[2]);
		assertEquals("Gold", balance[4]);
		assertEquals(ICON, balance[5]);
		assertEquals(250, balance[6]);

		Service.getCurrentBalanceDetails(24, new SocialServiceProxies.getCurrentBalanceDetailsCallback_Proxy(1, 2));
		// The details answer keeps different slots: index 4 holds a positive number, 5 the
		// currency, 6 the icon and 7 an image as a PNG data URI.
		Object[] details = NativeSide.await("getCurrentBalanceDetailsCallback");
		assertEquals(SimpleAPIStatus.success, details[2]);
		assertTrue((Integer) details[4] > 0);
		assertEquals("Gold", details[5]);
		assertEquals(ICON, details[6]);
		assertTrue(((String) details[7]).startsWith("data:image/png;base64,"));
	}

	@Test
	public void ascItemsListTheCoinItems() throws Exception {
		TestGame.launch();
		BankApi bank = bank(0, "Gold");
		// One credit item as the bank lists it; org.json accepts single-quoted strings and
		// unquoted keys.
		bank.creditItems.add(new JSONObject("{sku:'gold100', value:100, currency:'Gold', display_name:'100 Gold', origin_price:0.99,"
				+ " origin_currency:'USD', display_origin_price:'$0.99', display_message:'A bag', image_url:'https://cdn.example/bag.png'}"));
		Service.getAscItems(new SocialServiceProxies.getASCItemsCallback_Proxy(1, 2));
		Object[] answer = NativeSide.await("getASCItemsCallback");
		assertEquals(SimpleAPIStatus.success, answer[2]);
		ItemData item = ((List<ItemData>) answer[4]).get(0);
		assertEquals("gold100", item.getId());
		// The item's value of 100 becomes its price, and display_origin_price becomes its origin
		// price label.
		assertEquals(100, item.getPrice());
		assertEquals("$0.99", item.getOriginPriceLabel());
	}

	@Test
	public void mobaCoinBalanceAndItemsAreRefused() throws Exception {
		TestGame.launch();
		BankApi bank = bank(250, "MobaCoin");
		bank.creditItems.add(new JSONObject("{sku:'moba100', value:100, currency:'MobaCoin', display_name:'100', origin_price:0.99,"
				+ " origin_currency:'USD', display_origin_price:'$0.99', display_message:''}"));
		Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
		assertEquals(ErrorMap.PERMISSION_DENIED.getCode(), ((Error) NativeSide.await("getCurrentBalanceCallback")[3]).getCode());
		Service.getAscItems(new SocialServiceProxies.getASCItemsCallback_Proxy(1, 2));
		assertEquals(ErrorMap.PERMISSION_DENIED.getCode(), ((Error) NativeSide.await("getASCItemsCallback")[3]).getCode());
	}

	@Test
	public void giftAscCreditsTheAmountAndUpdatesTheBalance() {
		TestGame.launch();
		BankApi bank = bank(100, "Gold");
		bank.giftAmount = 30;
		final int[] updates = new int[1];
		// Counts BalanceUpdate notifications; the observer is removed in finally so that it does
		// not outlive the test.
		Observer observer = SocialServiceNotifications.BalanceUpdate.addObserver(n -> updates[0]++);
		try {
			Service.giftAsc("friend-1", new SocialServiceProxies.giftASCCallback_Proxy(1, 2));
			Object[] answer = NativeSide.await("giftASCCallback");
			assertEquals(SimpleAPIStatus.success, answer[2]);
			assertEquals(30, answer[4]);
			// 100 at the start plus the gift of 30 gives 130, and exactly one balance update is
			// posted.
			assertEquals(130, bank.balance);
			assertEquals(1, updates[0]);
		} finally {
			SocialServiceNotifications.BalanceUpdate.removeObserver(observer);
		}
	}

	@Test
	public void giftAscRefusedOrUnreachableAnswersAnError() {
		TestGame.launch();
		bank(100, "Gold");
		// No gift amount is set on this bank, and the test expects the gift to be refused with
		// 403.
		Service.giftAsc("friend-1", new SocialServiceProxies.giftASCCallback_Proxy(1, 2));
		Object[] refused = NativeSide.await("giftASCCallback");
		assertEquals(SimpleAPIStatus.error, refused[2]);
		assertEquals(403, ((Error) refused[3]).getCode());

		// Drops the recorded callbacks so that the next await cannot return the first gift's
		// answer.
		NativeSide.clear();
		String server = System.getProperty("ralnevan.server");
		// The server property points at local port 1, which the test expects to be unreachable;
		// the earlier value is put back in finally.
		System.setProperty("ralnevan.server", "http://127.0.0.1:1");
		try {
			Service.giftAsc("friend-1", new SocialServiceProxies.giftASCCallback_Proxy(1, 2));
			Object[] unreachable = NativeSide.await("giftASCCallback");
			assertEquals(ErrorMap.NETWORK_UNAVAILABLE.getCode(), ((Error) unreachable[3]).getCode());
		} finally {
			System.setProperty("ralnevan.server", server);
		}
	}
}

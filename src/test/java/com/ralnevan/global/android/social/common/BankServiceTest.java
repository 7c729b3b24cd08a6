package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.android.ndk.interop.SocialServiceProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.TestBank;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.SocialServiceNotifications;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.ww.android.bank.balance.CoinBalanceButton;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebDialog;

import java.util.List;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.BankApi;

/** J40-J44: the bank's Service methods as the game calls them, answered through the SocialServiceProxies callbacks. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowSocialServiceProxies.class)
public class BankServiceTest {

	private static final String ICON = "https://cdn.example/gold.png";

	private static BankApi bank(int balance, String currency) {
		BankApi bank = TestBank.loggedIn(balance, currency);
		bank.currencyIcon = ICON;
		return bank;
	}

	private static CoinBalanceButton find(View view) {
		if (view instanceof CoinBalanceButton) {
			return (CoinBalanceButton) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CoinBalanceButton found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the button drew itself (placeholder, balance, balance with its icon) after the given number of balance reads. */
	private static void awaitDrawn(BankApi bank, CoinBalanceButton button, int reads) {
		long end = System.currentTimeMillis() + 10000;
		while (bank.requests.stream().filter("GET bank/balance"::equals).count() < reads
				|| shadowOf(button.getImage()).getDescription().split("draw color").length - 1 < 1 + 2 * reads) {
			assertTrue("the button shows the balance", System.currentTimeMillis() < end);
			NativeSide.idleBriefly();
		}
	}

	@Test
	public void balanceButtonShowsTheBalanceRefreshesOpensTheBankAndHides() {
		Activity activity = TestGame.launch().get();
		BankApi bank = bank(250, "MobaCoin");
		Service.showBalanceButton(activity, 10, 20, 300, 100, new SocialServiceProxies.showBalanceButtonCallback_Proxy(1, 2));
		assertEquals(SimpleAPIStatus.success, NativeSide.await("showBalanceButtonCallback")[2]);
		CoinBalanceButton button = find(activity.getWindow().getDecorView());
		assertNotNull("the balance button is on the activity", button);
		awaitDrawn(bank, button, 1);
		assertNotNull("the coin icon", ReflectionHelpers.getField(button, "iconBitmap"));

		bank.balance = 180;
		NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("BalanceUpdate"));
		awaitDrawn(bank, button, 2);

		button.performClick();
		NativeSide.idleBriefly();
		assertTrue("the bank page opens", ShadowDialog.getLatestDialog() instanceof RalnevanWebDialog);
		ShadowDialog.getLatestDialog().dismiss();

		Service.resume(activity);
		assertNull("resume hides the button", find(activity.getWindow().getDecorView()));
	}

	@Test
	public void currentBalanceAndItsDetails() {
		TestGame.launch();
		bank(250, "Gold");
		Service.getCurrentBalance(new SocialServiceProxies.getCurrentBalanceCallback_Proxy(1, 2));
		Object[] balance = NativeSide.await("getCurrentBalanceCallback");
		assertEquals(SimpleAPIStatus.success, balance[2]);
		assertEquals("Gold", balance[4]);
		assertEquals(ICON, balance[5]);
		assertEquals(250, balance[6]);

		Service.getCurrentBalanceDetails(24, new SocialServiceProxies.getCurrentBalanceDetailsCallback_Proxy(1, 2));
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
		bank.creditItems.add(new JSONObject("{sku:'gold100', value:100, currency:'Gold', display_name:'100 Gold', origin_price:0.99,"
				+ " origin_currency:'USD', display_origin_price:'$0.99', display_message:'A bag', image_url:'https://cdn.example/bag.png'}"));
		Service.getAscItems(new SocialServiceProxies.getASCItemsCallback_Proxy(1, 2));
		Object[] answer = NativeSide.await("getASCItemsCallback");
		assertEquals(SimpleAPIStatus.success, answer[2]);
		ItemData item = ((List<ItemData>) answer[4]).get(0);
		assertEquals("gold100", item.getId());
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
		Observer observer = SocialServiceNotifications.BalanceUpdate.addObserver(n -> updates[0]++);
		Service.giftAsc("friend-1", new SocialServiceProxies.giftASCCallback_Proxy(1, 2));
		Object[] answer = NativeSide.await("giftASCCallback");
		assertEquals(SimpleAPIStatus.success, answer[2]);
		assertEquals(30, answer[4]);
		assertEquals(130, bank.balance);
		assertEquals(1, updates[0]);
		SocialServiceNotifications.BalanceUpdate.removeObserver(observer);
	}

	@Test
	public void giftAscRefusedOrUnreachableAnswersAnError() {
		TestGame.launch();
		bank(100, "Gold");
		Service.giftAsc("friend-1", new SocialServiceProxies.giftASCCallback_Proxy(1, 2));
		Object[] refused = NativeSide.await("giftASCCallback");
		assertEquals(SimpleAPIStatus.error, refused[2]);
		assertEquals(403, ((Error) refused[3]).getCode());

		NativeSide.clear();
		String server = System.getProperty("ralnevan.server");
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

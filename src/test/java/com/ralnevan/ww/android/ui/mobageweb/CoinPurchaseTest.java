/*
 * Drives coin purchases through the bank page's purchaseCoin bridge call in google and amazon
 * builds, against test billing services and a test bank whose credits, balance and request log are
 * read back. Each test first calls bankPage, which launches the game, logs a user in with a
 * balance of 50 and counts BalanceUpdate notifications. closePage resets the static distribution
 * name, removes the observer and ends the page, so none of it carries into the next test. Answers
 * are compared by their status string only.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.BillingServiceStandIn;
import com.ralnevan.android.ndk.interop.ShadowSocialServiceProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.bank.TestBank;
import com.ralnevan.global.android.notification.SocialServiceNotifications;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.testing.SdkTestRunner;

import java.util.Observer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.BankApi;

/** J49: a coin purchase from the bank page (ngcore://purchaseCoin), through Google Play or the Amazon Appstore. */
@RunWith(SdkTestRunner.class)
// A shadow of its own keeps this class out of the sandbox of plain-Robolectric tests without shadows, whose
// org.apache.http is android-all's (Robolectric shares a sandbox between equal @Config regardless of the runner).
@Config(shadows = ShadowSocialServiceProxies.class)
public class CoinPurchaseTest {

	/**
	 * The query a page would send. With value 100 and the starting balance of 50, one credit
	 * brings the balance to 150, the figure the tests expect.
	 */
	private static final String COINS = "sku=coins100&price=0.99&value=100&currency=USD";

	private BankApi bank;
	private WebPage page;
	private Observer observer;
	/**
	 * Counts BalanceUpdate notifications posted since bankPage added its observer; assertCredited
	 * expects exactly one per credit.
	 */
	private final int[] balanceUpdates = new int[1];

	/** The game shows the bank page of a logged-in user, in a build of the given distribution. */
	private void bankPage(String distribution) throws Exception {
		// as read from the distribution_name asset: a string of its own, not the literal
		distribution = new String(distribution);
		Activity activity = TestGame.launch().get();
		bank = TestBank.loggedIn(50, "Gold");
		// Only coins100 is registered as a credit item, worth 100 Gold.
		bank.creditItems.add(new JSONObject("{sku:'coins100', value:100, currency:'Gold'}"));
		// Sets Distribution's static name directly, so the purchase takes the google or amazon
		// path; closePage sets it back to null.
		ReflectionHelpers.setStaticField(Distribution.class, "distributionName", distribution);
		observer = SocialServiceNotifications.BalanceUpdate.addObserver(n -> balanceUpdates[0]++);
		Service.openBankDialog(activity);
		page = WebPage.loaded();
	}

	@After
	public void closePage() {
		ReflectionHelpers.setStaticField(Distribution.class, "distributionName", null);
		SocialServiceNotifications.BalanceUpdate.removeObserver(observer);
		// page stays null when bankPage failed before the page loaded, and then there is nothing
		// to close.
		if (page != null) {
			page.close("status=dismiss");
		}
		WebPage.endAnyScreen();
	}

	private String purchase(String id, String query) throws Exception {
		// Keeps only the status string from the {status, json} answer that WebPage.call waits for.
		return (String) page.call("purchaseCoin", id, query)[0];
	}

	private int notifications() {
		// Counts notifications posted through Robolectric's shadow of the NotificationManager;
		// each credited purchase is expected to post one.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	private void assertCredited(int credits, int balance) {
		assertEquals(credits, bank.credits.size());
		assertEquals(balance, bank.balance);
		assertEquals(credits, balanceUpdates[0]);
	}

	@Test
	public void googlePlayPurchaseFailsUnpaidAndIsCreditedAndConsumedWhenPaid() throws Exception {
		bankPage("google");
		assertEquals("404", purchase("1", COINS));
		assertCredited(0, 50);

		BillingServiceStandIn.setPaid("coins100");
		assertEquals("205", purchase("2", COINS));
		assertCredited(1, 150);
		assertEquals("coins100", bank.credits.get(0).getJSONObject("item").getString("sku"));
		assertEquals(1, notifications());
		assertEquals("consumed: no longer owned, so not paid", "404", purchase("3", COINS));
	}

	@Test
	public void amazonPurchaseFailsUnpaidAndIsCreditedWhenPaid() throws Exception {
		bankPage("amazon");
		PurchasingManager.setPaid(false);
		assertEquals("404", purchase("1", COINS));
		assertCredited(0, 50);

		PurchasingManager.setPaid(true);
		// The paid flag is static, so the finally block clears it even when the assertion fails;
		// otherwise a later test's unpaid purchase would succeed.
		try {
			assertEquals("200", purchase("2", COINS));
		} finally {
			PurchasingManager.setPaid(false);
		}
		assertCredited(1, 150);
		assertEquals(1, notifications());
	}

	@Test
	public void receiptsTheBankRefuses() throws Exception {
		bankPage("google");
		BillingServiceStandIn.setPaid("coins100");
		assertEquals("205", purchase("1", COINS));
		BillingServiceStandIn.setPaid("coins100");
		assertEquals("121, already credited: consumed and refused", "404", purchase("2", COINS));
		assertEquals("consumed", "404", purchase("3", COINS));

		BillingServiceStandIn.setPaid("gems5");
		assertEquals("122, not verified", "400", purchase("4", "sku=gems5&price=0.99&value=5&currency=USD"));
		assertCredited(1, 150);
		// Three credit requests reach the bank: the first purchase, the repeated receipt the bank
		// refuses, and gems5, which fails verification. The consumed third call sends none.
		assertTrue(bank.requests.stream().filter("POST bank/credit"::equals).count() == 3);
	}
}

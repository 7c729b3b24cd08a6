/*
 * Drives the debit calls the way native game code does, through BankDebitProxies callbacks, and
 * reads each answer back from NativeSide by callback name. The bank of the test's platform server
 * (BankApi) holds the logged-in user's balance, items and transactions. Tests reach into its maps
 * to set a transaction's state before the client reads it. The debit page is played by hand: the
 * test makes the bank-side transaction itself and closes the loaded WebPage with the query string
 * the page returns. Each call is awaited before the next one starts, so the transaction steps run
 * strictly in order.
 */
package com.ralnevan.global.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnevan.android.ndk.interop.BankDebitProxies;
import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowBankDebitProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.bank.Transaction.TransactionState;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.testing.SdkTestRunner;
import com.ralnevan.ww.android.ui.mobageweb.WebPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.BankApi;
import standin.PlatformServer;

/** J45 Debit and J50 bank analytics, as the game calls them through BankDebitProxies. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowBankDebitProxies.class)
public class DebitTest {

	private static BankApi bankWithSword(int balance) throws Exception {
		BankApi bank = TestBank.loggedIn(balance, "Gold");
		bank.items.put("sword", new JSONObject("{id:'sword', name:'Sword', value:40, description:'sharp', imageUrl:''}"));
		return bank;
	}

	/** Plays the debit page: the user confirms, the page's server made the transaction, the page closes with it. */
	private static void confirmOnPage(JSONObject t) throws Exception {
		WebPage page = WebPage.loaded();
		// Checks that the loaded page is the one for this item before answering for it.
		assertTrue(page.url.toString().contains("sword"));
		// The close string carries the bank transaction's id and timestamps, and the callback's
		// Transaction must match it by id.
		page.close("status=success&transactionId=" + t.getString("id") + "&published=" + t.getString("published")
				+ "&updated=" + t.getString("updated"));
	}

	private static Transaction await(String callback, Enum<?> status) {
		// The answer is an array: slot 2 is the status, slot 3 the error and slot 4 the result, as
		// every test here reads them.
		Object[] answer = NativeSide.await(callback);
		NativeSide.clear();
		// The error goes into the failure message, so a wrong status also shows why the call
		// failed.
		assertEquals(callback + ": " + answer[3], status, answer[2]);
		return (Transaction) answer[4];
	}

	@Test
	public void transactionGoesThroughItsStates() throws Exception {
		Activity activity = TestGame.launch().get();
		BankApi bank = bankWithSword(500);
		ItemData sword = ItemData.createFromJson(bank.items.get("sword"));

		Debit.createTransactionForItem(activity, sword, 2, "quest", new BankDebitProxies.createTransactionForItemCallback_Proxy(1, 2));
		// The bank-side transaction is made here by the test, as the page's server would make it,
		// with the same quantity and comment as the call above.
		JSONObject created = bank.createTransaction("sword", 2, "quest");
		confirmOnPage(created);
		Transaction t = await("createTransactionForItemCallback", CancelableAPIStatus.success);
		assertEquals(created.getString("id"), t.getId());
		assertEquals(TransactionState.STATE_AUTHORIZED, t.getState());

		Debit.openTransaction(t.getId(), new BankDebitProxies.openTransactionCallback_Proxy(1, 2));
		assertEquals(TransactionState.STATE_OPEN, await("openTransactionCallback", SimpleAPIStatus.success).getState());
		// Opening debits the bank: 500 minus 2 swords × 40 = 420.
		assertEquals(420, bank.balance);
		Debit.closeTransaction(t, new BankDebitProxies.closeTransactionCallback_Proxy(1, 2));
		assertEquals(TransactionState.STATE_CLOSED, await("closeTransactionCallback", SimpleAPIStatus.success).getState());

		String second = bank.createTransaction("sword", 1, "later").getString("id");
		// Forces the stored state to "new" so the client reads a transaction that
		// authorizeTransaction can move forward.
		bank.transactions.get(second).put("state", "new");
		Debit.getTransaction(second, new BankDebitProxies.getTransactionCallback_Proxy(1, 2));
		Transaction fresh = await("getTransactionCallback", SimpleAPIStatus.success);
		assertEquals(TransactionState.STATE_NEW, fresh.getState());
		// The item inside the read transaction is parsed back to the sword's id.
		assertEquals("sword", fresh.getItems().get(0).getItem().getId());
		Debit.authorizeTransaction(fresh, new BankDebitProxies.authorizeTransactionCallback_Proxy(1, 2));
		assertEquals(TransactionState.STATE_AUTHORIZED, await("authorizeTransactionCallback", SimpleAPIStatus.success).getState());

		// continueTransaction takes the id of the now authorized transaction and goes through the
		// debit page again.
		Debit.continueTransaction(activity, second, new BankDebitProxies.continueTransactionCallback_Proxy(1, 2));
		confirmOnPage(bank.transactions.get(second));
		assertEquals(second, await("continueTransactionCallback", CancelableAPIStatus.success).getId());
		Debit.cancelTransaction(second, new BankDebitProxies.cancelTransactionCallback_Proxy(1, 2));
		assertEquals(TransactionState.STATE_CANCELED, await("cancelTransactionCallback", SimpleAPIStatus.success).getState());
		// Cancelling is checked on both sides: on the returned Transaction and in the bank's
		// stored JSON.
		assertEquals("canceled", bank.transactions.get(second).getString("state"));
	}

	@Test
	public void aStateChangeTheServerRefusesIsAnErrorAndChangesNothing() throws Exception {
		TestGame.launch();
		BankApi bank = bankWithSword(500);
		String id = bank.createTransaction("sword", 1, "").getString("id");
		// The bank holds the transaction as canceled, so closing it is a change the server
		// refuses.
		bank.transactions.get(id).put("state", "canceled");
		Debit.closeTransaction(id, new BankDebitProxies.closeTransactionCallback_Proxy(1, 2));
		Object[] answer = NativeSide.await("closeTransactionCallback");
		assertEquals(SimpleAPIStatus.error, answer[2]);
		// The refusal arrives in slot 3 as an Error with code 409, and the stored state stays
		// canceled.
		assertEquals(409, ((Error) answer[3]).getCode());
		assertEquals("canceled", bank.transactions.get(id).getString("state"));
		// An empty id is also answered with an error status.
		Debit.getTransaction("", new BankDebitProxies.getTransactionCallback_Proxy(1, 2));
		assertEquals(SimpleAPIStatus.error, NativeSide.await("getTransactionCallback")[2]);
	}

	/**
	 * Only analytics lines that hold the quoted id are kept, joined one per line.
	 */
	private static String events(PlatformServer server, String tx) {
		return String.join("\n", server.analyticsLinesWith(tx));
	}

	@Test
	public void stateChangesReachTheAnalyticsPipeAsTheirOwnRevenueEvents() throws Exception {
		TestGame.launch();
		BankApi bank = bankWithSword(500);
		String id = bank.createTransaction("sword", 1, "").getString("id");
		Debit.openTransaction(id, new BankDebitProxies.openTransactionCallback_Proxy(1, 2));
		await("openTransactionCallback", SimpleAPIStatus.success);
		Debit.cancelTransaction(id, new BankDebitProxies.cancelTransactionCallback_Proxy(1, 2));
		await("cancelTransactionCallback", SimpleAPIStatus.success);

		PlatformServer server = TestGame.server();
		// Quoting the id matches it only as a whole JSON string, so an id that is a prefix of a
		// longer one does not pick up that one's lines.
		String tx = "\"" + id + "\"";
		// Lines reach the pipe apart from the callbacks, so the check is a condition handed to
		// awaitTrue rather than a single read.
		NativeSide.awaitTrue("the revenue events of " + tx + " at the pipe",
				() -> events(server, tx).contains("OPENTRANSACTIONOK") && events(server, tx).contains("CANCELTRANSACTIONOK"));
		// The transaction was opened and canceled but never closed, so no close event may appear
		// for it.
		assertFalse(events(server, tx).contains("CLOSETRANSACTION"));
	}
}

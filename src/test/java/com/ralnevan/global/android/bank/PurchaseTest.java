/*
 * Calls each of the six Purchase methods that native code reaches through BankPurchaseProxies, and
 * checks that every one answers with ErrorMap's COMMON_APIMETHOD_NOT_SUPPORTED code.
 */
package com.ralnevan.global.android.bank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralnevan.android.ndk.interop.BankPurchaseProxies;
import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowBankPurchaseProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.testing.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** J47: the legacy Purchase API answers every call "not supported", as written. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowBankPurchaseProxies.class)
public class PurchaseTest {

	@Test
	public void everyCallAnswersNotSupported() {
		Activity activity = TestGame.launch().get();
		// Bare Transaction and ItemData objects are enough, since only the error code of each
		// answer is checked.
		Transaction t = new Transaction();
		Purchase.createTransaction(activity, new ItemData(), 1, "", new BankPurchaseProxies.createTransactionCallback_Proxy(1, 2));
		Purchase.getTransaction("tx", new BankPurchaseProxies.getTransactionCallback_Proxy(1, 2));
		Purchase.continueTransaction(activity, t, new BankPurchaseProxies.continueTransactionCallback_Proxy(1, 2));
		Purchase.cancelTransaction(t, new BankPurchaseProxies.cancelTransactionCallback_Proxy(1, 2));
		Purchase.closeTransaction(t, "", new BankPurchaseProxies.closeTransactionCallback_Proxy(1, 2));
		Purchase.getUnfinishedItemTransactions(new BankPurchaseProxies.getUnfinishedItemTransactionsCallback_Proxy(1, 2));
		// All six calls are made first, then each callback is awaited by name; the name is also
		// the assertion message, so a failure names the method.
		for (String callback : new String[] {"createTransactionCallback", "getTransactionCallback", "continueTransactionCallback",
				"cancelTransactionCallback", "closeTransactionCallback", "getUnfinishedItemTransactionsCallback"}) {
			assertEquals(callback, ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED.getCode(), ((Error) NativeSide.await(callback)[3]).getCode());
		}
	}
}

/*
 * Under Robolectric, with this class listed as a shadow, each @Implementation replaces the
 * same-named static callback of BankInventoryProxies. It hands the callback's name and every
 * argument, in declared order, to NativeSide.record, where a test can await them.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of BankInventoryProxies. */
@Implements(BankInventoryProxies.class)
public class ShadowBankInventoryProxies {

	/**
	 * Nothing is checked or converted, so a null status, error or item is recorded as null.
	 */
	@Implementation
	protected static void getItemForIdCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, ItemData item) {
		NativeSide.record("getItemForIdCallback", dlg, arg0, status, error, item);
	}

	@Implementation
	protected static void getItemsForIdsCallback(long dlg, long arg0, SimpleAPIStatus status, Error error, List<ItemData> items) {
		NativeSide.record("getItemsForIdsCallback", dlg, arg0, status, error, items);
	}
}

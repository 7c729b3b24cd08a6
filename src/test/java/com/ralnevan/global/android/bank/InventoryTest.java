/*
 * Checks the item lookups that native code reaches through BankInventoryProxies, answered by the
 * bank of the test's platform server. Items are put into the bank's map as JSON, then read back
 * one at a time or as a list, and each answer is taken from NativeSide by callback name. Malformed
 * items and empty arguments come back as ErrorMap codes.
 */
package com.ralnevan.global.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.ndk.interop.BankInventoryProxies;
import com.ralnevan.android.ndk.interop.NativeSide;
import com.ralnevan.android.ndk.interop.ShadowBankInventoryProxies;
import com.ralnevan.global.android.TestGame;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.testing.SdkTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.BankApi;

/** J46 Inventory, as the game calls it through BankInventoryProxies. */
@RunWith(SdkTestRunner.class)
@Config(shadows = ShadowBankInventoryProxies.class)
public class InventoryTest {

	@Test
	@SuppressWarnings("unchecked")
	public void itemsAreReadByIdFromTheBank() throws Exception {
		TestGame.launch();
		BankApi bank = TestBank.loggedIn(0, "Gold");
		bank.items.put("sword", new JSONObject("{id:'sword', name:'Sword', value:40, description:'sharp', imageUrl:'https://cdn.example/s.png'}"));
		// The shield's value is a string, which the list lookup below still reads as price 25; the
		// sword's numeric value becomes price 40.
		bank.items.put("shield", new JSONObject("{id:'shield', name:'Shield', value:'25', description:'', imageUrl:''}"));

		Inventory.getItemForId("sword", new BankInventoryProxies.getItemForIdCallback_Proxy(1, 2));
		Object[] one = NativeSide.await("getItemForIdCallback");
		assertEquals(SimpleAPIStatus.success, one[2]);
		ItemData sword = (ItemData) one[4];
		assertEquals("Sword", sword.getName());
		assertEquals(40, sword.getPrice());
		assertEquals("https://cdn.example/s.png", sword.getImageUrl());

		Inventory.getItemsForIds(Arrays.asList("sword", "shield"), new BankInventoryProxies.getItemsForIdsCallback_Proxy(1, 2));
		Object[] many = NativeSide.await("getItemsForIdsCallback");
		assertEquals(SimpleAPIStatus.success, many[2]);
		List<ItemData> items = (List<ItemData>) many[4];
		// Both ids are answered in one list, in the order asked, so slot 1 is the shield.
		assertEquals(2, items.size());
		assertEquals(25, items.get(1).getPrice());

		NativeSide.clear();
		// An item with only an id and a name makes the lookup fail with
		// SERVER_UNEXPECTED_RESPONSE.
		bank.items.put("map", new JSONObject("{id:'map', name:'Map'}"));
		Inventory.getItemForId("map", new BankInventoryProxies.getItemForIdCallback_Proxy(1, 2));
		assertEquals(ErrorMap.SERVER_UNEXPECTED_RESPONSE.getCode(), ((Error) NativeSide.await("getItemForIdCallback")[3]).getCode());
	}

	@Test
	public void emptyIdsAreRefusedWithoutAsking() {
		TestGame.launch();
		BankApi bank = TestBank.loggedIn(0, "Gold");
		Inventory.getItemForId("", new BankInventoryProxies.getItemForIdCallback_Proxy(1, 2));
		assertEquals(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT.getCode(), ((Error) NativeSide.await("getItemForIdCallback")[3]).getCode());
		Inventory.getItemsForIds(new ArrayList<String>(), new BankInventoryProxies.getItemsForIdsCallback_Proxy(1, 2));
		assertEquals(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT.getCode(), ((Error) NativeSide.await("getItemsForIdsCallback")[3]).getCode());
		// No request reached the bank: both empty arguments are refused before any call is made.
		assertTrue(bank.requests.isEmpty());
	}
}

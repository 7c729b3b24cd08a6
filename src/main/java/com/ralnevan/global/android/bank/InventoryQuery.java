package com.ralnevan.global.android.bank;

import java.util.List;

/**
 * An inventory metadata query used as the implementation of 
 * {@link Inventory}.
 */
public interface InventoryQuery {
	
	/**
	 * Looks up a single item by its id.
	 */
	void getItemForId(String itemId, Inventory.IGetItemForIdCallback callback);

	/**
	 * Looks up several items by their ids.
	 */
	void getItemsForIds(List<String> itemIds, Inventory.IGetItemsForIdsCallback callback);
}

/*
 * Exposes item lookups as static methods that forward to one InventoryQuery implementation, bound
 * the same way as Debit. The static initializer loads InventoryImpl by name, and the
 * package-private setImpl stores it. If the class is not found, only an error is logged, and each
 * lookup throws NullPointerException while impl is null.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

@PublicAPI
public final class Inventory
{
    private static InventoryQuery impl;
    
    // Attempt to attach and bind to the api implementation
    static
    {
        try{
            Class.forName("com.ralnevan.global.android.bank.InventoryImpl");        
        }catch (ClassNotFoundException e)
        {
            Logger.error("Inventory", "Not implemented",e);
        }
    }
    
    static void setImpl(InventoryQuery impl)
    {
        Inventory.impl = impl;
    }
    
    @PublicAPI
    public interface IGetItemForIdCallback {
        public void onComplete(SimpleAPIStatus status, Error error, ItemData itemData);
    }
    
    public static void getItemForId(String itemId, IGetItemForIdCallback onComplete) {
        impl.getItemForId(itemId, onComplete);
    }

    @PublicAPI
    public interface IGetItemsForIdsCallback {
        public void onComplete(SimpleAPIStatus status, Error error, List<ItemData> itemData);
    }
    
    /**
     * Results come back only through onComplete, as a list of ItemData.
     */
    public static void getItemsForIds(List<String> itemIds, IGetItemsForIdsCallback onComplete) {
    	Inventory.impl.getItemsForIds(itemIds, onComplete);
    }
}

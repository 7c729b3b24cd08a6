/*
 * Pairs an ItemData with a quantity and converts it to and from a JSON object holding "item" and
 * "quantity". The tunnel methods reuse the same JSON.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingItem implements TunnelTransmittable, Serializable, Cloneable
{
   private static final long serialVersionUID = 1L;
   
   private ItemData          mItem;
   /**
    * Starts at 1, and setFromJson also falls back to 1 when the JSON has no quantity.
    */
   private int               mQuantity        = 1;
   
   public ItemData getItem()
   {
      return mItem;
   }
   
   public void setItem(ItemData item)
   {
      mItem = item;
   }
   
   public int getQuantity()
   {
      return mQuantity;
   }
   
   public void setQuantity(int quantity)
   {
      mQuantity = quantity;
   }
   
   public static BillingItem createFromJson(JSONObject json) throws JSONException
   {
      BillingItem billingItem = new BillingItem();
      billingItem.setFromJson(json);
      return billingItem;
   }
   
   public void setFromJson(JSONObject json) throws JSONException
   {
      // getJSONObject throws if "item" is missing or is not an object, so createFromJson never
      // returns a BillingItem without an item.
      setItem(ItemData.createFromJson(json.getJSONObject("item")));
      setQuantity(json.optInt("quantity", 1));
   }
   
   public JSONObject toJson()
   {
      JSONObject result = new JSONObject();
      try
      {
         result.put("item", getItem().toJson());
         result.put("quantity", getQuantity());
      }
      catch (JSONException e)
      { // ignore
         // A failed put leaves the result holding only the keys written before it.
         e.printStackTrace();
      }
      return result;
   }
   
   public Object clone()
   {
      Object clone;
      try
      {
         // Object.clone copies fields shallowly, so the clone shares the same ItemData instance
         // with this one. Any failure returns null.
         clone = super.clone();
      }
      catch (Exception e)
      {
         clone = null;
      }
      return clone;
   }

   // //////////////////////////////////////////////////////////////
   // TunnelTransmittable
   
   public void updateWithJsonObjectFromTunnel(JSONObject jsonObject)
   {
      try
      {
         setFromJson(jsonObject);
      }
      catch (JSONException e)
      {
         // The checked parse error is rethrown unchecked, so a tunnel payload without an "item"
         // object fails in the caller.
         throw new RuntimeException(e);
      }
   }
   
   public String toJsonStringForTunnel()
   {
      return TunnelEncoder.encode("BillingItem", toJson());
   }
}

/*
 * Holds an item's id, name, description, image URL and integer price, plus an origin price,
 * labels, a cash flag and a currency that no JSON method touches. Those extra fields therefore
 * keep their defaults after createFromJson and are dropped by toJson and by the tunnel encoding.
 * Tunnel updates first copy the item id into the key named by User.Field.ID, then parse the object
 * with setFromJson.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of an item used in transactions and inventory queries.
 * 
 */
public final class ItemData implements TunnelTransmittable, Serializable
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Fields start as empty strings, zero or false, so getters never return null unless a setter
    * stored null. They are package-private, so classes in this package can read them directly.
    */
   String                    mId              = "";
   String                    mName            = "";
   String                    mOriginPriceLabel  = "";
   double                    mOriginPrice     = 0.0;
   int                       mPrice           = 0;
   String                    mOriginCurrencyLabel = "";
   String                    mLongDescription = "";
   String                    mImageUrl        = "";
   boolean                   mItemForCash     = false;
   String                    mCurrency        = "";
   
   public String getId()
   {
      return mId;
   }
   
   /**
    * Returns the same value as getId; setItemId likewise delegates to setId, so both names share
    * one field.
    */
   public String getItemId()
   {
      return mId;
   }
   
   public void setId(String id)
   {
      mId = id;
   }
   
   public void setItemId(String id)
   {
      setId(id);
   }

   public String getName()
   {
      return mName;
   }
   
   public void setName(String name)
   {
      mName = name;
   }
   
   public int getPrice()
   {
      return mPrice;
   }
   
   public void setPrice(int price)
   {
      mPrice = price;
   }
   
   public String getLongDescription()
   {
      return mLongDescription;
   }
   
   public void setLongDescription(String longDescription)
   {
      mLongDescription = longDescription;
   }
   
   public String getImageUrl()
   {
      return mImageUrl;
   }
   
   public void setImageUrl(String imageUrl)
   {
      mImageUrl = imageUrl;
   }
   
   public String getOriginPriceLabel()
   {
      return mOriginPriceLabel;
   }
   
   public void setOriginPriceLabel(String price)
   {
      mOriginPriceLabel = price;
   }
   
   public double getOriginPrice()
   {
      return mOriginPrice;
   }
   
   public void setOriginPrice(double price)
   {
      mOriginPrice = price;
   }
   
   public String getOriginCurrencyLabel()
   {
      return mOriginCurrencyLabel;
   }
   
   public void setOriginCurrencyLabel(String currencyLabel)
   {
      mOriginCurrencyLabel = currencyLabel;
   }
   
   public boolean getItemForCash()
   {
      return mItemForCash;
   }
   
   public void setItemForCash(boolean itemForCash)
   {
      mItemForCash = itemForCash;
   }

   public String getCurrency()
   {
      return mCurrency;
   }

   public void setCurrency(String currency)
   {
      mCurrency = currency;
   }

   public static ItemData createFromJson(JSONObject json) throws JSONException
   {
      ItemData itemData = new ItemData();
      itemData.setFromJson(json);
      return itemData;
   }
   
   public void setFromJson(JSONObject json) throws JSONException
   {
      // Only the id is required, and getString throws if it is absent; the text fields fall back
      // to empty strings.
      setItemId(json.getString("id"));
      setName(json.optString("name", ""));
      setLongDescription(json.optString("description", ""));
      setImageUrl(json.optString("imageUrl", ""));
      // Prefers "value" over "price", so {"id":"a","value":50,"price":99} gives 50. One of the two
      // keys must exist and convert to an int, or getInt throws.
      setPrice(json.getInt(json.has("value") ? "value" : "price"));
   }
   
   public JSONObject toJson()
   {
      JSONObject result = new JSONObject();
      try
      {
         result.put("id", getId());
         result.put("name", getName());
         // Written back under "price", so JSON that arrived with "value" comes out with "price"
         // instead and still parses to the same number.
         result.put("price", getPrice()); 
         result.put("description", getLongDescription());
         result.put("imageUrl", getImageUrl());
      }
      catch (JSONException e)
      {
         //This should never happen, so throw a runtime exception if it does.
         throw new RuntimeException(e);
      }
      return result;
   }
   
   // //////////////////////////////////////////////////////////////
   // TunnelTransmittable
   
   @Override
   public void updateWithJsonObjectFromTunnel(JSONObject jsonObject)
   {
      try
      {
        // Before parsing, stores the tunnel's "itemId" under the User.Field.ID key, falling back
        // to its "id", or to an empty string if both are absent. This changes the caller's
        // JSONObject.
        jsonObject.put(User.Field.ID.getKey(), jsonObject.optString("itemId", jsonObject.optString("id")));
        setFromJson(jsonObject);
      }
      catch (JSONException e)
      {
         throw new RuntimeException(e);
      }
   }
   
   @Override
   public String toJsonStringForTunnel()
   {
      return TunnelEncoder.encode("ItemData", toJson());
   }
}

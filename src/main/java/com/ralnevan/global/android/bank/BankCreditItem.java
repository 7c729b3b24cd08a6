/*
 * Holds one credit item as four strings (SKU, display price, value and currency) and converts it
 * to and from JSON, using either long keys or one-letter compact keys. getItems fetches the item
 * list from the server. It builds an HTTP client from the analytics visit id and points it at the
 * app-data URL for the configured environment and app key. It then sends a GET, and the response
 * handler turns each entry of the "items" array into a BankCreditItem read with long keys.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BankCreditItem represents an in-app item with its SKU, price, value and currency used in Ralnevan Bank.
 */
public class BankCreditItem implements Serializable
{
   private static final long       serialVersionUID = 1L;
   
   private java.lang.String sku;
   private java.lang.String price;
   private java.lang.String value;
   private java.lang.String currency;
   
   public BankCreditItem()
   {
   }
   
   /**
    * SKU, value and currency are required, and getString throws JSONException if any is missing.
    * Price uses optString, so an absent price becomes an empty string instead of failing the
    * parse.
    */
   public BankCreditItem(JSONObject o, boolean isCompact) throws JSONException
   {
      setSku(o.getString(isCompact ? "s" : "sku"));
      setPrice(o.optString((isCompact ? "d" : "display_origin_price")));
      setValue(o.getString(isCompact ? "v" : "value"));
      setCurrency(o.getString(isCompact ? "c" : "currency"));
   }
   
   /**
    * Writes the same keys the JSON constructor reads, so a compact object parses back with
    * isCompact true. The exception is a SKU longer than skuCharLimit, which comes back shortened.
    */
   public JSONObject toJSON(boolean isCompact, int skuCharLimit) throws JSONException
   {
      JSONObject o = new JSONObject();
      String finalSku = getSku();
      if (getSku().length() > skuCharLimit) {
         // in this case we want to remove the middle
         int lengthAdjust = skuCharLimit - 3; 
         // Keeps (limit - 3) / 2 characters from each end. With limit 10 and SKU
         // "abcdefghijklmno", 7 / 2 = 3 gives "abc...mno", nine characters, because the odd
         // remainder is dropped. A limit of 2 yields just "...", and a limit of 1 or less makes
         // the first index negative, so substring throws.
         finalSku = finalSku.substring(0, lengthAdjust / 2) + "..." + finalSku.substring(finalSku.length() - (lengthAdjust / 2), finalSku.length());        
      }
      o.put(isCompact ? "s" : "sku", finalSku);
      o.put(isCompact ? "d" : "display_origin_price", getPrice());
      o.put(isCompact ? "v" : "value", getValue());
      o.put(isCompact ? "c" : "currency", getCurrency());
      return o;
   }
   
   /**
    * Sets the SKU for the BankCreditItem.
    */
   public void setSku(String sku)
   {
      this.sku = sku;
   }
   
   /**
    * Returns the SKU of the BankCreditItem.
    */
   public String getSku()
   {
      return sku;
   }
   
   /**
    * Sets the formatted display price.
    */
   public void setPrice(String price)
   {
      this.price = price;
   }
   
   /**
    * Returns the formatted display price.
    */
   public String getPrice()
   {
      return price;
   }
   
   /**
    * Sets the value tied to the BankCreditItem.
    */
   public void setValue(String value)
   {
      this.value = value;
   }
   
   /**
    * Returns the value tied to the BankCreditItem.
    */
   public String getValue()
   {
      return value;
   }
   
   /**
    * Sets the currency.
    */
   public void setCurrency(String currency)
   {
      this.currency = currency;
   }
   
   /**
    * Returns the currency.
    */
   public String getCurrency()
   {
      return currency;
   }
   
  
   /**
    * Requests the list of available bank credit items.
    */
   public static void getItems(final IBankAnalyticsManager analyticsManager,
            final ItemsCallback onComplete)
   {
      RalnevanHttpClient client = null;
      // The analytics manager's visit id goes to the client factory that builds this request.
      String visitId = analyticsManager.getStorVisitId();
      try
      {
         client = RalnevanImpl.getInstance().newClientFactory(visitId).createClient(2);
      }
      catch (InvalidCredentialsConfigurationException e)
      {
         Logger.verbose("BankCreditItem","getItems exception:" + e);
         e.printStackTrace();
         // Bad credentials surface as an unchecked exception, so getItems throws to its caller.
         throw new RuntimeException("Credentials are invalid");
      }
      // The base URL is built from the configured server environment and the app key. The request
      // below supplies only the relative path with its fixed query.
      client.setBaseUrl(UrlBuilder.appDataSelfUrl(RalnevanImpl.getInstance()
            .getAppConfig().getServerEnvironment(), Ralnevan.getInstance().getAppKey()));
      HttpRequest request = new HttpRequest();
      request.setMethod("GET");
      request.setPath("bank/items?product_id=0&os=Android");
      client.execute(request, new BankHttpResponseHandler(client, request)
      {
         // The response object is parsed here. One entry missing a required key throws
         // JSONException, which ends the loop and discards the items built so far.
         @Override
         public void onUnexpectedObject(JSONObject result)
         {
           Logger.verbose("BankCreditItem", "BankCreditItem.getItems onSuccess " + result.toString());
           try
           {
              JSONArray jsonItems = result.getJSONArray("items");
              ArrayList<BankCreditItem> items = new ArrayList<BankCreditItem>();
              for(int i = 0 ; i < jsonItems.length(); i++) {
                 JSONObject o = jsonItems.getJSONObject(i); 
                 BankCreditItem data = new BankCreditItem(o, false);
                 items.add(data);
              }
              // ItemsCallback declares no method, so no result is delivered
           }
           catch (JSONException e)
           {
              e.printStackTrace();
              new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA, e);
           }
         }
      
         @Override
         public void onError(com.ralnevan.global.android.lang.Error error, JSONObject result)
         {
         }
      });
   }
   
   public interface ItemsCallback
   {
   }

}

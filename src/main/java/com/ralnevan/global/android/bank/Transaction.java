/*
 * Holds one debit transaction as plain fields that convert to and from JSON: setFromJson fills
 * them from a server or tunnel object and toJson writes them back, with the state kept as an enum
 * and turned to and from its lowercase name. Several accessor pairs are aliases over one field,
 * such as id, transaction id and uid, or update and updated. Tunnel transport encodes toJson under
 * the name Transaction and reads incoming data through setFromJson.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A debit transaction with its items, comment, state and timestamps.
 */
@PublicAPI
public class Transaction implements TunnelTransmittable, Cloneable {

	/**
	 * Starts empty rather than null; toJson leaves out the id key while it is empty or null.
	 */
	String id = "";
	/**
	 * Null until set; setFromJson always replaces it with a new list, which may be empty.
	 */
	List<BillingItem> items;
	String comment = "";

	/**
	 * Defaults to STATE_INVALID, whose string form is empty.
	 */
	TransactionState state = TransactionState.STATE_INVALID;
	String published = "";
	String updated = "";

	/**
	 * @return The Id for this transaction
	 */
	public String getId() {
		return id;
	}

	public String getTransactionId() {
		return id;
	}

	public String getUid() { return id; }

	public void setId(String id){
		this.id = id;
	}

	public void setTransactionId(String id) {
		this.id = id;
	}

	public void setUid(String id) {
		this.id = id;
	}

	public List<BillingItem> getItems(){
		return items;
	}

	public void setItems(List<BillingItem> items){
		this.items = items;
	}

	public String getComment(){
		return comment;
	}

	public void setComment(String c){
		comment = c;
	}

	/**
	 * Returns the lowercase name, e.g. STATE_OPEN gives open, while STATE_INVALID and STATE_SAME
	 * give an empty string.
	 */
	public String getStateString() {
		return StringForState(state);
	}

	public TransactionState getState() {
		return state;
	}

	/**
	 * Returns the enum's explicit number, e.g. 4 for STATE_CLOSED.
	 */
	public int getStateValue() {
		return state.getValue();
	}

	public TransactionState getStateEnum() {
		return state;
	}

	public void setState(TransactionState s) {
		state = s;
	}

	/**
	 * @return The date when the transaction was published
	 */
	public String getPublished() {
		return published;
	}

	/**
	 * @param date Date when the transaction was published
	 */
	public void setPublished(String date) {
		published = date;
	}

	/**
	 * @return The last date when a change on the transaction occurred
	 */
	public String getUpdate() {
		return updated;
	}

	/**
	 * @param date The last date when a change on the transaction occurred
	 */
	public void setUpdate(String date) {
		// alias of setUpdated
		updated = date;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String date) {
		updated = date;
	}

	public Transaction() {
	}

	/**
	 * Throws JSONException when state, published or updated is missing, since setFromJson requires
	 * them.
	 */
	public static Transaction createFromJson(JSONObject json) throws JSONException {
		Transaction transaction = new Transaction();

		transaction.setFromJson(json);

		return transaction;
	}
	
	/**
	 * Matches exact lowercase names only, so cancel or authorize give STATE_INVALID (the names are
	 * canceled and authorized), and no string maps to STATE_SAME.
	 */
	public static TransactionState StateFromString(String state) {
        return state.equals("authorized") ? TransactionState.STATE_AUTHORIZED :
               state.equals("canceled") ? TransactionState.STATE_CANCELED :
               state.equals("closed") ? TransactionState.STATE_CLOSED :
               state.equals("new") ? TransactionState.STATE_NEW :
               state.equals("open") ? TransactionState.STATE_OPEN :
               TransactionState.STATE_INVALID;
    }

    public static String StringForState(TransactionState state) {
        switch(state) {
            case STATE_AUTHORIZED: return "authorized";
            case STATE_CANCELED: return "canceled";
            case STATE_CLOSED: return "closed";
            case STATE_NEW: return "new";
            case STATE_OPEN: return "open";
            case STATE_INVALID:
            default:
                return "";
        }
    }

	/**
	 * The id falls back to uid only when id is absent or empty, e.g. {uid: u7} gives id u7.
	 * Comment and items are optional, but state, published and updated use getString and throw if
	 * absent, by which time id and comment are already overwritten.
	 */
	public void setFromJson(JSONObject json) throws JSONException {
		setId(json.optString("id", ""));
		if (getId() == null || getId().length() == 0) {
		    setId(json.optString("uid", "")); // Support both id and uid
		}
		setComment(json.optString("comment", ""));
		setState(StateFromString(json.getString("state")));
		setPublished(json.getString("published"));
		setUpdated(json.getString("updated"));

		ArrayList<BillingItem> newItems = new ArrayList<BillingItem>();
		JSONArray itemsArray = json.optJSONArray("items");
		if(itemsArray != null) {
    		for (int i = 0; i < itemsArray.length(); i++) {
    			BillingItem nextItem = BillingItem.createFromJson(itemsArray
    					.optJSONObject(i));
    			newItems.add(nextItem);
    		}
		}
		setItems(newItems);
	}

	/**
	 * An invalid state writes an empty state string and a null items list still writes an empty
	 * items array; on a JSONException the trace is printed and the object built so far is
	 * returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (getId() != null && getId().length() != 0) {
				json.put("id", getId());
			}
			json.put("comment", getComment());
			json.put("state", getStateString());
			json.put("published", getPublished());
			json.put("updated", getUpdated());

			JSONArray itemsArray = new JSONArray();
			if(items != null){
				for (BillingItem c : items) {
					itemsArray.put(c.toJson());
				}
			}
			json.put("items", itemsArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toJsonStringForTunnel() {
		return TunnelEncoder.encode("Transaction", this.toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonData){
		try {
			setFromJson(jsonData);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Numbers are given explicitly rather than taken from declaration order; STATE_SAME has no
	 * string name in either direction.
	 */
	@PublicAPI
	public enum TransactionState {

		STATE_NEW(0),
		STATE_AUTHORIZED(1),
		STATE_CANCELED(2),
		STATE_OPEN(3),
		STATE_CLOSED(4),
		STATE_SAME(5),
		STATE_INVALID(6);
		
		private int value;
		private TransactionState(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return value;
		}
	}

}

package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Score data structure is used to represent a score obtained by a user in
 * an app. It contains the raw and formatted values of the score and the rank of
 * the user's score on a given Leaderboard.
 */
@PublicAPI
public class Score implements Parcelable, TunnelTransmittable {

    /**
     * Field enumerator. This enumeration is used as the key for retrieving and
     * storing fields in JSON representation.
     */
    @SuppressWarnings("javadoc")
    public static enum Field {
        /**
         * These keys are shared by setFromJson and toJson. The raw score goes under "value", not
         * "scoreValue".
         */
        UID("uid"),
        USER_ID("userId"),
        SCORE_VALUE("value"),
        DISPLAY_VALUE("displayValue"),
        RANK("rank");

        private String mKey;

        private Field(String key) {
            this.mKey = key;
        }

        public final String getKey() {
            return mKey;
        }
    }

    // Member variables
    private String uid              = "";
    private String userId           = "";
    private double scoreValue       = 0;
    private String displayValue     = "";
    private int rank                = 0;

    /**
     * Default Constructor <br>
     * Used to create a new Score object.
     */
    public Score() {
    }

    /**
     * The read order must match writeToParcel: uid, userId, scoreValue, displayValue, rank.
     */
    private Score(Parcel in) {
        uid = in.readString();
        userId = in.readString();
        scoreValue = in.readDouble();
        displayValue = in.readString();
        rank = in.readInt();
    }

    /**
     * Parcelable requires a public static field with this exact name in order to rebuild a Score.
     */
    public static final Parcelable.Creator<Score> CREATOR                 = new Parcelable.Creator<Score>() {
                                                                              public Score createFromParcel(Parcel in) {
                                                                                  return new Score(in);
                                                                              }

                                                                              public Score[] newArray(int size) {
                                                                                  return new Score[size];
                                                                              }
                                                                          };

    /**
     * Constructor.
     * 
     * @param obj
     *            JSON Object.
     */
    public Score(JSONObject obj) {
        setFromJson(obj);
    }

    /**
     * Get the Score id.
     * 
     * @return Score id.
     */
    public String getId() {
    	return getUid();
    }

    
    /**
     * Set the Score id.
     * 
     * @param id
     *            Score id.
     */
    public void setId(String id) {
    	setUid(id);
    }
    
    /**
     * Get the Score id.
     * 
     * @return Score id.
     */
    public String getUid() {
        return uid;
    }

    /**
     * Set the Score id.
     * 
     * @param uid
     *            Score id.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    /**
     * Get the ID of the user who made the score.
     * 
     * @return ID of the user who made the score.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Set the ID of the user who made the score.
     * 
     * @param userId
     *            ID of the user who made the score.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get the raw value of a score.
     * 
     * @return raw value of a score.
     */
    public double getScoreValue() {
        return scoreValue;
    }

    /**
     * Set the raw value of a score.
     * 
     * @param scoreValue
     *            raw value of a score.
     */
    public void setScoreValue(double scoreValue) {
        this.scoreValue = scoreValue;
    }

    /**
     * Get the formatted display value of a score.
     * 
     * @return formatted display value of a score.
     */
    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Set the formatted display value of a score.
     * 
     * @param displayValue
     *            formatted display value of a score.
     */
    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /**
     * Get the rank that the user achieved based on the scoreValue. Rank
     * indicates the relative ranking of this score compared to the scores of
     * other users.
     * 
     * @return Rank that the user achieved based on the scoreValue.
     */
    public int getRank() {
        return rank;
    }

    /**
     * Set the rank that the user achieved based on the scoreValue. Rank
     * indicates the relative ranking of this score compared to the scores of
     * other users.
     * 
     * @param rank
     *            Rank that the user achieved based on the scoreValue.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Set the values of this <code>Score</code> from the given json object.
     * <br>
     * Any existing data of this <code>Score</code> will be overwritten.
     * 
     * @param json
     *            The json data.
     */
    public void setFromJson(JSONObject json) {
        // A missing "uid" gives "". Unlike GameLeaderboard, there is no fallback to an "id" key.
        uid = json.optString(Field.UID.getKey());
        userId = json.optString(Field.USER_ID.getKey());
        // The explicit 0 fallback matters because optDouble without one returns NaN for a missing
        // or non-numeric value.
        scoreValue = json.optDouble(Field.SCORE_VALUE.getKey(), 0);
        displayValue = json.optString(Field.DISPLAY_VALUE.getKey());
        // A missing rank gives 0. A fractional value is truncated, so 3.9 becomes 3.
        rank = json.optInt(Field.RANK.getKey());
    }

    /**
     * Generates a JSON representation of this object.
     * 
     * @return JSON representation of this object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(Field.UID.getKey(), this.uid);
            json.put(Field.USER_ID.getKey(), this.userId);
            // A NaN or infinite scoreValue makes put throw. The stack trace is printed, and
            // displayValue and rank are left out of the result.
            json.put(Field.SCORE_VALUE.getKey(), this.scoreValue);
            json.put(Field.DISPLAY_VALUE.getKey(), this.displayValue);
            json.put(Field.RANK.getKey(), this.rank);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Required for the Parcelable interface.
     * 
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the <code>Score</code> object to a parcel. Required for the
     * <code>Parcelable</code> interface.
     * 
     * @param dest
     *            The parcel to write the <code>Score</code> object data to.
     * @param flags
     *            Required for the <code>Parcelable</code> interface (not used).
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in the Parcel constructor.
        dest.writeString(uid);
        dest.writeString(userId);
        dest.writeDouble(scoreValue);
        dest.writeString(displayValue);
        dest.writeInt(rank);
    }

    @Override
    public String toJsonStringForTunnel() {
        // This encodes the toJson output, so the tunnel uses the same Field keys as setFromJson.
        return TunnelEncoder.encodeJson("Score", this.toJson());
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        // Missing keys reset fields to "" or 0, as in setFromJson.
        this.setFromJson(jsonObject);
    }

}

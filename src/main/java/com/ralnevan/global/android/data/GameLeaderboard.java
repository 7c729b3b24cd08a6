package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a leaderboard.
 */
@PublicAPI
public class GameLeaderboard implements Parcelable, TunnelTransmittable {

    /**
     * Field enumerator. This enumeration is used as the key for retrieving and
     * storing fields in JSON representation.
     */
    @SuppressWarnings("javadoc")
    public static enum Field {
        /**
         * These keys are the JSON names that both setFromJson and toJson use. Renaming one changes
         * the format in both directions and leaves older data unreadable for that field.
         */
        UID("uid"),
        APP_ID("appId"),
        TITLE("title"),
        SCORE_FORMAT("scoreFormat"),
        SCORE_PRECISION("scorePrecision"),
        ICON_URL("iconUrl"),
        ALLOW_LOWER_SCORE("allowLowerScore"),
        REVERSE("reverse"),
        ARCHIVED("archived"),
        DEFAULT_SCORE("defaultScore"),
        PUBLISHED("published"),
        UPDATED("updated");

        private String mKey;

        private Field(String key) {
            this.mKey = key;
        }

        public final String getKey() {
            return mKey;
        }
    }

    // Member variables
    private String uid = "";
    private String appId = "";
    private String title = "";
    private String scoreFormat = "";
    private int scorePrecision = 0;
    private String iconUrl = "";
    private boolean allowLowerScore = false;
    private boolean reverse = false;
    private boolean archived = false;
    private double defaultScore = 0;
    private String published = "";
    private String updated = "";

    /**
     * Default Constructor <br>
     * Used to create a new GameLeaderboard object.
     */
    public GameLeaderboard() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. A Parcel carries no
     * field names, so a change on one side shifts every later value.
     */
    private GameLeaderboard(Parcel in) {
        // Each boolean travels as a one-element array. readBooleanArray fills the array it is
        // given, and its length must match the written length of 1.
        boolean[] aBoolean = new boolean[1];
        uid = in.readString();
        appId = in.readString();
        title = in.readString();
        scoreFormat = in.readString();
        scorePrecision = in.readInt();
        iconUrl = in.readString();
        // The same array is reused for all three flags. Each value is copied out before the next
        // read overwrites element 0.
        in.readBooleanArray(aBoolean);
        allowLowerScore = aBoolean[0];
        in.readBooleanArray(aBoolean);
        reverse = aBoolean[0];
        in.readBooleanArray(aBoolean);
        archived = aBoolean[0];
        defaultScore = in.readDouble();
        published = in.readString();
        updated = in.readString();
    }

    /**
     * Parcelable requires a public static field with this exact name. It is how a GameLeaderboard
     * is rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<GameLeaderboard> CREATOR = new Parcelable.Creator<GameLeaderboard>() {
        public GameLeaderboard createFromParcel(Parcel in) {
            return new GameLeaderboard(in);
        }

        public GameLeaderboard[] newArray(int size) {
            return new GameLeaderboard[size];
        }
    };

    /**
     * Constructor.
     * 
     * @param obj
     *            JSON Object.
     */
    public GameLeaderboard(JSONObject obj) {
        setFromJson(obj);
    }

    /**
     * Get the Leadeboard id.
     * 
     * @return Leadeboard id.
     */
    public String getId() {
    	// getId and setId are aliases for uid. Both names read and write the same field.
    	return getUid();
    }
    
    /**
     * Set the Leadeboard id.
     * 
     * @param id
     *            Leadeboard id.
     */
    public void setId(String id) {
    	setUid(id);
    }
    
    /**
     * Get the Leadeboard id.
     * 
     * @return Leadeboard id.
     */
    public String getUid() {
        return uid;
    }

    /**
     * Set the Leadeboard id.
     * 
     * @param uid
     *            Leadeboard id.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    /**
     * Get the Application id of the leaderboard.
     * 
     * @return Application id of the leaderboard.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Set the Application id of the leaderboard.
     * 
     * @param appId
     *            Application id of the leaderboard.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Get the Leaderboard title.
     * 
     * @return Leaderboard title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the Leaderboard title.
     * 
     * @param title
     *            Leaderboard title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the Score Format for the Leaderboard.
     * 
     * @return Score Format for the Leaderboard.
     */
    public String getScoreFormat() {
        return scoreFormat;
    }

    /**
     * Set the Score Format for the Leaderboard.
     * 
     * @param scoreFormat
     *            Score Format for the Leaderboard.
     */
    public void setScoreFormat(String scoreFormat) {
        this.scoreFormat = scoreFormat;
    }

    /**
     * Get the Score Precision for the Leaderboard.
     * 
     * @return Score Precision for the Leaderboard.
     */
    public int getScorePrecision() {
        return scorePrecision;
    }

    /**
     * Set the Score Precision for the Leaderboard.
     * 
     * @param scorePrecision
     *            Score Precision for the Leaderboard.
     */
    public void setScorePrecision(int scorePrecision) {
        this.scorePrecision = scorePrecision;
    }

    /**
     * Get the Path to the leaderboards icon.
     * 
     * @return Path to the leaderboards icon.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Set the Path to the leaderboards icon.
     * 
     * @param iconUrl
     *            Path to the leaderboards icon.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Get whether the leaderboard allows lower scores.
     * 
     * @return Whether the leaderboard allows lower scores.
     */
    public boolean getAllowLowerScore() {
        return allowLowerScore;
    }

    /**
     * Set whether the leaderboard allows lower scores.
     * 
     * @param allowLowerScore
     *            Whether the leaderboard allows lower scores.
     */
    public void setAllowLowerScore(boolean allowLowerScore) {
        this.allowLowerScore = allowLowerScore;
    }

    /**
     * Get whether the leaderboard reverses the order of the list.
     * 
     * @return Whether the leaderboard reverses the order of the list.
     */
    public boolean getReverse() {
        return reverse;
    }

    /**
     * Set whether the leaderboard reverses the order of the list.
     * 
     * @param reverse
     *            Whether the leaderboard reverses the order of the list.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Get whether the leaderboard is archived.
     * 
     * @return Whether the leaderboard is archived.
     */
    public boolean getArchived() {
        return archived;
    }

    /**
     * Set whether the leaderboard is archived.
     * 
     * @param archived
     *            Whether the leaderboard is archived.
     */
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Get the default score for players in the leaderboard.
     * 
     * @return The default score for players in the leaderboard.
     */
    public double getDefaultScore() {
        return defaultScore;
    }

    /**
     * Set the default score for players in the leaderboard.
     * 
     * @param defaultScore
     *            The default score for players in the leaderboard.
     */
    public void setDefaultScore(double defaultScore) {
        this.defaultScore = defaultScore;
    }

    /**
     * A timestamp of when the GameLeaderboard was published.
     * 
     * @return timestamp of when the GameLeaderboard was published.
     */
    public String getPublished() {
        return published;
    }

    /**
     * Set a timestamp of when the GameLeaderboard was published.
     * 
     * @param published
     *            timestamp of when the GameLeaderboard was published.
     */
    public void setPublished(String published) {
        this.published = published;
    }

    /**
     * A timestamp of the last time the GameLeaderboard was updated.
     * 
     * @return timestamp of the last time the GameLeaderboard was updated.
     */
    public String getUpdated() {
        return updated;
    }

    /**
     * Set a timestamp of the last time the GameLeaderboard was updated.
     * 
     * @param updated
     *            timestamp of the last time the GameLeaderboard was updated.
     */
    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Set the values of this <code>GameLeaderboard</code> from the given json
     * object.<br>
     * Any existing data of this <code>GameLeaderboard</code> will be
     * overwritten.
     * 
     * @param json
     *            The json data.
     */
    public void setFromJson(JSONObject json) {
        // The "uid" key takes precedence, and "id" is only the fallback. If both are missing, uid
        // becomes "".
        uid = json.optString(Field.UID.getKey(), json.optString("id"));
        // Every field is overwritten, including those the JSON lacks. A missing string becomes "",
        // a missing number 0 and a missing flag false, so a partial object clears earlier values.
        appId = json.optString(Field.APP_ID.getKey());
        title = json.optString(Field.TITLE.getKey());
        scoreFormat = json.optString(Field.SCORE_FORMAT.getKey());
        // A missing or non-numeric value gives 0. A fractional number is truncated, so 2.7 becomes
        // 2.
        scorePrecision = json.optInt(Field.SCORE_PRECISION.getKey());
        iconUrl = json.optString(Field.ICON_URL.getKey());
        allowLowerScore = json.optBoolean(Field.ALLOW_LOWER_SCORE.getKey());
        reverse = json.optBoolean(Field.REVERSE.getKey());
        archived = json.optBoolean(Field.ARCHIVED.getKey());
        // The explicit 0 fallback matters because optDouble without one returns NaN for a missing
        // or non-numeric value.
        defaultScore = json.optDouble(Field.DEFAULT_SCORE.getKey(), 0);
        published = json.optString(Field.PUBLISHED.getKey());
        updated = json.optString(Field.UPDATED.getKey());
    }

    /**
     * Generates a JSON representation of this object.
     * 
     * @return JSON representation of this object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // A null field, possible through the setters, removes the key instead of storing a
            // value. The key is then absent from the output.
            json.put(Field.UID.getKey(), this.uid);
            json.put(Field.APP_ID.getKey(), this.appId);
            json.put(Field.TITLE.getKey(), this.title);
            json.put(Field.SCORE_FORMAT.getKey(), this.scoreFormat);
            json.put(Field.SCORE_PRECISION.getKey(), this.scorePrecision);
            json.put(Field.ICON_URL.getKey(), this.iconUrl);
            json.put(Field.ALLOW_LOWER_SCORE.getKey(), this.allowLowerScore);
            json.put(Field.REVERSE.getKey(), this.reverse);
            json.put(Field.ARCHIVED.getKey(), this.archived);
            // A NaN or infinite defaultScore makes put throw. The catch then runs, and published
            // and updated are left out of the returned object.
            json.put(Field.DEFAULT_SCORE.getKey(), this.defaultScore);
            json.put(Field.PUBLISHED.getKey(), this.published);
            json.put(Field.UPDATED.getKey(), this.updated);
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
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Writes the <code>GameLeaderboard</code> object to a parcel. Required for
     * the <code>Parcelable</code> interface.
     * 
     * @param dest
     *            The parcel to write the <code>GameLeaderboard</code> object
     *            data to.
     * @param flags
     *            Required for the <code>Parcelable</code> interface (not used).
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in the Parcel constructor.
        boolean[] aBoolean = new boolean[1];
        dest.writeString(uid);
        dest.writeString(appId);
        dest.writeString(title);
        dest.writeString(scoreFormat);
        dest.writeInt(scorePrecision);
        dest.writeString(iconUrl);
        aBoolean[0] = allowLowerScore;
        dest.writeBooleanArray(aBoolean);
        aBoolean[0] = reverse;
        dest.writeBooleanArray(aBoolean);
        aBoolean[0] = archived;
        dest.writeBooleanArray(aBoolean);
        dest.writeDouble(defaultScore);
        dest.writeString(published);
        dest.writeString(updated);
    }

    @Override
    public String toJsonStringForTunnel() {
        // This encodes the toJson output, so the tunnel uses the same Field keys as setFromJson on
        // the way back in.
        return TunnelEncoder.encodeJson("GameLeaderboard", this.toJson());
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        // Missing keys reset fields to their empty values, exactly as in setFromJson.
        this.setFromJson(jsonObject);
    }

}

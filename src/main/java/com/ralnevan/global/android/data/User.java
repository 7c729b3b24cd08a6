/*
 * Models a user profile and moves it between org.json objects, Android parcels and a string for
 * the tunnel. JSON input passes through setFromJson, which accepts the identifier under either the
 * user_id or the id key, while toJson and toJsonForUnity write the same fields but name the
 * identifier user_id and id respectively. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order. createFromJson also keeps the source object so that
 * toString can echo it.
 */
package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User object
 * 
 */
@PublicAPI
public class User implements Parcelable, TunnelTransmittable {
    private String id = "";

    /**
     * Held only in memory: neither the JSON writers, setFromJson nor the parcel include it.
     */
    private String password = "";

    private String displayName = "";

    private String nickname = "";

    private String thumbnailUrl = "";

    private String aboutMe = "";

    private boolean hasApp = false;
    
    private boolean ageRestricted = false;
    
    private boolean isFamous = false;

    private int age = 0;

    private int grade;

    /**
     * Starts as null, unlike the strings above, so toJson omits its key: org.json's put removes
     * the mapping when the value is null.
     */
    private String mutualFriends;

    private String pendingFriendRequests;

    /**
     * Travels only through the parcel; setFromJson and both JSON writers leave it out.
     */
    private String birthday = "";

    /**
     * User Profile field.
     * 
     * 
     */
    public enum Field {
        /**
         * Each constant carries the wire key returned by getKey; ID and USER_ID both name the
         * identifier, and setFromJson tries user_id first.
         */
        ID("id"), USER_ID("user_id"), DISPLAY_NAME("displayName"), NICKNAME("nickname"), 
        THUMBNAIL_URL("thumbnailUrl"), ABOUT_ME("aboutMe"),
        HAS_APP("hasApp"), AGE_RESTRICTED("ageRestricted"), IS_FAMOUS("isFamous"), AGE("age"), 
        MUTUAL_FRIENDS("mutualFriends"), PENDING_FRIEND_REQUESTS("pendingFriendRequests"), ADDRESSES("addresses"),
        BIRTHDAY("birthday"), GAMERTAG("gamertag"), BADGE_ID("badge_id"),
        OAUTH2_TOKEN("oauth2_token"), OAUTH_TOKEN("oauth_token"), AUTH_TOKEN("auth_token"),
        OAUTH_SECRET("oauth_secret"), RECORDID("recordId"), FIRST_NAME("first_name"), LAST_NAME("last_name"),
        DESCRIPTION("description"), MESSAGES("messages"), VALIDATED("validated"), UUID("uuid"), OPTIN("optin"),
        PHOTO_URL("photo_url"), EMAIL("email"), GRADE("grade"), GENDER("gender"), JOB_TYPE("jobType"),
        BLOOD_TYPE("bloodType"), IS_VERIFIED("isVerified");

        private String mKey;

        private Field(String key) {
            mKey = key;
        }

        public final String getKey() {
            return mKey;
        }
    }

    /**
     * Turns fields into a JSON array of their keys, in the given order with duplicates kept; for
     * example {AGE, ID} yields ["age","id"]. A null argument falls back to id, displayName, hasApp
     * and thumbnailUrl, while an empty array yields an empty JSONArray.
     */
    public static JSONArray fieldsToJsonArray(Field[] fields) {
        JSONArray jsonArray = new JSONArray();
        if (fields == null) {
            fields = new Field[] { Field.ID, Field.DISPLAY_NAME, Field.HAS_APP, Field.THUMBNAIL_URL };
        }
        for (Field field : fields) {
            jsonArray.put(field.getKey());
        }
        return jsonArray;
    }

    public User() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * read onto the wrong value.
     */
    private User(Parcel in) {
        setId(in.readString());
        setDisplayName(in.readString());
        setNickname(in.readString());
        setThumbnailUrl(in.readString());
        setAboutMe(in.readString());

        // The length must be three to match the array written, since Parcel.readBooleanArray
        // throws when the stored length differs.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        setHasApp(flags[0]);
        setAgeRestricted(flags[1]);
        setIsFamous(flags[2]);
        
        setAge(in.readInt());
        setMutualFriends(in.readString());
        setPendingFriendRequests(in.readString());
        setGrade(in.readInt());
        setBirthday(in.readString());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * uid is an alias for id; both names read and write the same field.
     */
    public String getUid() {
        return getId();
    }

    public void setUid(String uid) {
        setId(uid);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isHasApp() {
        return hasApp;
    }

    public boolean getHasApp() {
        return isHasApp();
    }

    public void setHasApp(boolean hasApp) {
        this.hasApp = hasApp;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    
    public boolean getIsAgeRestricted() {
        return ageRestricted;
    }
    
    public void setAgeRestricted(boolean ageRestricted) {
        this.ageRestricted = ageRestricted;
    }
    
    public boolean getIsFamous() {
        return isFamous;
    }
    
    public void setIsFamous(boolean isFamous) {
        this.isFamous = isFamous;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * Parses through setFromJson, then keeps a reference to the same JSONObject, so toString
     * reflects that object rather than any later setter calls.
     */
    public static User createFromJson(JSONObject json) {
        User user = new User();
        user.setFromJson(json);
        user.setJsonObject(json);
        return user;
    }

    public String getMutualFriends() {
        return mutualFriends;
    }

    public void setMutualFriends(String mutualFriends) {
        this.mutualFriends = mutualFriends;
    }

    public String getPendingFriendRequests() {
        return pendingFriendRequests;
    }

    public void setPendingFriendRequests(String pendingFriendRequests) {
        this.pendingFriendRequests = pendingFriendRequests;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Populates the object's field(s) from given JSONObject.
     * 
     * @param json
     *          an argument with user info
     */
    public void setFromJson(JSONObject json) {
        // optString yields an empty string for a missing key, so the fallback runs when user_id is
        // absent or empty: {"id":"42"} gives id 42, while {"user_id":"7","id":"42"} gives 7.
        setId(json.optString(Field.USER_ID.getKey()));
        if (getId() == null || getId().length() == 0) {
            setId(json.optString(Field.ID.getKey()));
        }
        setDisplayName(json.optString(Field.DISPLAY_NAME.getKey()));
        setNickname(json.optString(Field.NICKNAME.getKey()));
        setThumbnailUrl(json.optString(Field.THUMBNAIL_URL.getKey()));
        setAboutMe(json.optString(Field.ABOUT_ME.getKey()));
        // Missing keys become false for the flags and 0 for age and grade, overwriting earlier
        // values; birthday, password and the stored JSON object are left untouched.
        setHasApp(json.optBoolean(Field.HAS_APP.getKey()));
        setAgeRestricted(json.optBoolean(Field.AGE_RESTRICTED.getKey()));
        setIsFamous(json.optBoolean(Field.IS_FAMOUS.getKey(), false));
        setAge(json.optInt(Field.AGE.getKey()));
        setGrade(json.optInt(Field.GRADE.getKey()));
        setMutualFriends(json.optString(Field.MUTUAL_FRIENDS.getKey()));
        setPendingFriendRequests(json.optString(Field.PENDING_FRIEND_REQUESTS.getKey()));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(Field.USER_ID.getKey(), getId());
            json.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            json.put(Field.NICKNAME.getKey(), getNickname());
            json.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            json.put(Field.ABOUT_ME.getKey(), getAboutMe());
            json.put(Field.HAS_APP.getKey(), isHasApp());
            json.put(Field.AGE_RESTRICTED.getKey(), getIsAgeRestricted());
            json.put(Field.IS_FAMOUS.getKey(), getIsFamous());
            json.put(Field.AGE.getKey(), getAge());
            json.put(Field.GRADE.getKey(), getGrade());
            json.put(Field.MUTUAL_FRIENDS.getKey(), getMutualFriends());
            json.put(Field.PENDING_FRIEND_REQUESTS.getKey(), getPendingFriendRequests());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return json;
    }

    public JSONObject toJsonForUnity() {
        JSONObject json = new JSONObject();
        try {
            // Same fields as toJson, but the identifier goes under id instead of user_id;
            // setFromJson reads both, so either output parses back.
            json.put(Field.ID.getKey(), getId());
            json.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            json.put(Field.NICKNAME.getKey(), getNickname());
            json.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            json.put(Field.ABOUT_ME.getKey(), getAboutMe());
            json.put(Field.HAS_APP.getKey(), isHasApp());
            json.put(Field.AGE_RESTRICTED.getKey(), getIsAgeRestricted());
            json.put(Field.IS_FAMOUS.getKey(), getIsFamous());
            json.put(Field.AGE.getKey(), getAge());
            json.put(Field.GRADE.getKey(), getGrade());
            json.put(Field.MUTUAL_FRIENDS.getKey(), getMutualFriends());
            json.put(Field.PENDING_FRIEND_REQUESTS.getKey(), getPendingFriendRequests());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return json;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Prefers the JSON kept by createFromJson, so a user built that way prints its original
        // input, including keys User does not model.
        return (jsonObject != null ? jsonObject : toJson()).toString();
    }

    private JSONObject jsonObject;

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /*
     * Parcel
     */

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout the private constructor reads back; the three flags
        // travel as one boolean array.
        dest.writeString(getId());
        dest.writeString(getDisplayName());
        dest.writeString(getNickname());
        dest.writeString(getThumbnailUrl());
        dest.writeString(getAboutMe());
        dest.writeBooleanArray(new boolean[] {isHasApp(), getIsAgeRestricted(), getIsFamous()});
        dest.writeInt(getAge());
        dest.writeString(getMutualFriends());
        dest.writeString(getPendingFriendRequests());
        dest.writeInt(getGrade());
        dest.writeString(getBirthday());
    }

    /*
     * TunnelTransmittable
     */
    @Override
    public String toJsonStringForTunnel() {
        // Hands the toJson form, identifier under user_id, to TunnelEncoder tagged with the type
        // name User.
        return TunnelEncoder.encode("User", toJson());
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        try {
            // isNull is true for a missing key as well as a JSON null, so uid is copied only when
            // it holds a value. The copy writes into the caller's object, and since setFromJson
            // prefers user_id, uid takes effect only when user_id is absent or empty: {"uid":"9"}
            // sets the id to 9.
            if (!jsonObject.isNull("uid")) {
                jsonObject.put(Field.ID.getKey(), jsonObject.optString("uid"));
            }
        } catch (JSONException e) {
        }
        setFromJson(jsonObject);
    }

    @PrivateAPI
    public static class __private {
        public static final int CODE_ZERO = 0;
        public static final int CODE_ONE = 1;
        public static final int CODE_TWO = 2;
        public static final int CODE_THREE = 3;
    }
}

/*
 * Holds the current user's uid, username, name, email and picture as strings and offers them as an
 * Android parcel, a brace-delimited text, a JSON object and a flat key/value list. The parcel
 * constructor and writeToParcel share one field order, and the JSON and list forms name the same
 * values under different keys.
 */
package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for data regarding the current user.
 * 
 */
@PublicAPI
public class UserData implements Parcelable {
    /**
     * Fields start as empty strings, but the setters accept null, which the parcel carries through
     * unchanged.
     */
    private String uid = "";
    private String username = "";
    private String name = "";
    private String email = "";
    private String picture = "";

    /**
     * Default constructor for {@link UserData}
     */
    public UserData() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them; a change to one side must be
     * mirrored on the other.
     */
    private UserData(Parcel in) {
        uid = in.readString();
        username = in.readString();
        name = in.readString();
        email = in.readString();
        picture = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(picture);
    }
    
    @Override
    public String toString() {
        // Values are joined unquoted and unescaped, so the result is readable text rather than
        // valid JSON; a null field prints as null.
        return "{"
                 + "uid:" + uid
                 + ", username:" + username
                 + ", name:" + name
                 + ", email:" + email
                 + ", picture:" + picture
                 + "}";
     }

    /**
     * Converts a user object to JSON.
     * 
     * @return
     *        The user object as JSON.
     * 
     * @throws JSONException 
     *        A JSONException will occur when setting values (e.g. invalid chars, invalid keys). 
     */
    public JSONObject toJson() throws JSONException {
        // put with a null value leaves the key out, so a field set to null is missing from the
        // result.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("username", username);
        jsonObject.put("name", name);
        jsonObject.put("email", email);
        jsonObject.put("picture", picture);

        return jsonObject;
    }
    
    /**
     * Converts the user object to a list of alternating keys and values.
     * 
     * @return
     *        A list of strings with user data.
     */
    public List<String> getDataStringArray() {
        // Keys differ from toJson: uid is listed as id, name as fullname, username as gamertag and
        // picture as photo_url. The list always has ten entries, a key at each even index followed
        // by its value, so uid 7 gives [id, 7, fullname, ...]; null values stay in as null
        // elements.
        List<String> userData = new ArrayList<String>();
        userData.add("id");
        userData.add(this.uid);
        userData.add("fullname");
        userData.add(this.name);
        userData.add("gamertag");
        userData.add(this.username);
        userData.add("photo_url");
        userData.add(this.picture);
        userData.add("email");
        userData.add(this.email);
        
        return userData;
    }
}

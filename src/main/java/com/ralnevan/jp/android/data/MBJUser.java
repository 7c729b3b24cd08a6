/*
 * Holds one user's profile and moves it to and from JSON. The nested Field enum supplies every
 * JSON key, so setFromJson and both writers agree on the names they use. setFromJson fills the
 * fields from a received object, while toJson and toJsonForUnity each build a fresh object from
 * the getters and private fields. String fields start as empty strings and numbers and flags start
 * at 0 and false, so a new instance serializes without nulls. The tokens, the secret, gender, job
 * type and blood type are set only by setFromJson, because this class defines no setters for them.
 */
package com.ralnevan.jp.android.data;

import com.ralnevan.global.android.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MBJUser extends User {
    /**
     * Maps each profile attribute to its JSON key, which getKey returns; for example DISPLAY_NAME
     * gives displayName.
     */
    public enum Field {

        ID("id"), ABOUT_ME("aboutMe"), ADDRESSES("addresses"), AGE("age"), AGE_RESTRICTED("ageRestricted"), BIRTHDAY("birthday"), USER_ID("user_id"), GAMERTAG("gamertag"), BADGE_ID(
                "badge_id"),

        OAUTH2_TOKEN("oauth2_token"), OAUTH_TOKEN("oauth_token"), AUTH_TOKEN("auth_token"), OAUTH_SECRET("oauth_secret"),

        RECORDID("recordId"), FIRST_NAME("first_name"), LAST_NAME("last_name"), DESCRIPTION("description"), MESSAGES("messages"),

        VALIDATED("validated"), UUID("uuid"), OPTIN("optin"), PHOTO_URL("photo_url"), EMAIL("email"),
        DISPLAY_NAME("displayName"), NICKNAME("nickname"), GENDER("gender"), HAS_APP("hasApp"), THUMBNAIL_URL("thumbnailUrl"), JOB_TYPE("jobType"), BLOOD_TYPE("bloodType"),
        IS_VERIFIED("isVerified"), IS_FAMOUS("isFamous"), GRADE("grade");

        private String mKey;

        Field(final String theKey) {
            mKey = theKey;
        }

        public final String getKey() {
            return mKey;
        }
    };

    /**
     * Backs getId and setId; setFromJson reads it from user_id first and falls back to id.
     */
    private String userId = "";
    private boolean isVerified = false;
    /**
     * The token and secret fields are filled by setFromJson, but neither toJson nor toJsonForUnity
     * writes them out.
     */
    private String oauth2Token = "";
    private String oauthToken = "";
    private String authToken = "";
    private String oauthSecret = "";
    private String displayName = "";
    private String nickname = "";
    private String aboutMe = "";
    private int age = 0;
    private String birthday = "";
    private String gender = "";
    private boolean hasApp = false;
    private String thumbnailUrl = "";
    private String jobType = "";
    private String bloodType = "";
    private boolean ageRestricted = false;
 
    @Override
    public String getId() {
        return userId;
    }

    @Override
    public void setId(final String id) {
        userId = id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getAboutMe() {
        return aboutMe;
    }

    @Override
    public void setAboutMe(final String aboutMe) {
        this.aboutMe = aboutMe;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(final int age) {
        this.age = age;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public void setBirthday(final String birthday) {
        this.birthday = birthday;
    }

    @Override
    public boolean isHasApp() {
        return hasApp;
    }

    @Override
    public void setHasApp(final boolean hasApp) {
        this.hasApp = hasApp;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void setAgeRestricted(final boolean isAgeRestricted) {
      ageRestricted = isAgeRestricted;
    }

    @Override
    public boolean getIsAgeRestricted() {
        return ageRestricted;
    }
    
    /**
     * Overwrites every field even when its key is absent, because optString, optInt and optBoolean
     * return an empty string, 0 or false for missing keys. A partial object therefore resets all
     * other fields to those defaults.
     */
    @Override
    public void setFromJson(final JSONObject json) {
		// Prefers user_id; if that is empty, the id key is tried, so objects written by toJson,
		// which store the id under id, read back correctly. For example, {"id":"42"} yields
		// getId() == "42".
		setId(json.optString(Field.USER_ID.getKey()));
		if (getId() == null || getId().length() == 0) {
			setId(json.optString(Field.ID.getKey()));
		} 
		setDisplayName(json.optString(Field.DISPLAY_NAME.getKey()));
		setNickname(json.optString(Field.NICKNAME.getKey()));
        setThumbnailUrl(json.optString(Field.THUMBNAIL_URL.getKey()));
        // isVerified, the tokens, gender, job type and blood type are assigned directly because
        // this class has no setters for them.
        isVerified = json.optBoolean(Field.IS_VERIFIED.getKey());
        oauth2Token = json.optString(Field.OAUTH2_TOKEN.getKey());
        oauthToken = json.optString(Field.OAUTH_TOKEN.getKey());
        authToken = json.optString(Field.AUTH_TOKEN.getKey());
        oauthSecret = json.optString(Field.OAUTH_SECRET.getKey());
        setAboutMe(json.optString(Field.ABOUT_ME.getKey()));
        setAge(json.optInt(Field.AGE.getKey()));
        setBirthday(json.optString(Field.BIRTHDAY.getKey()));
        gender = json.optString(Field.GENDER.getKey());
        setHasApp(json.optBoolean(Field.HAS_APP.getKey()));
        jobType = json.optString(Field.JOB_TYPE.getKey());
        bloodType = json.optString(Field.BLOOD_TYPE.getKey());
        setAgeRestricted(json.optBoolean(Field.AGE_RESTRICTED.getKey()));
        // isFamous and grade are stored through inherited setters, not through fields declared in
        // this class.
        setIsFamous(json.optBoolean(Field.IS_FAMOUS.getKey()));
        setGrade(json.optInt(Field.GRADE.getKey()));
    }
    
    /**
     * Writes the id under the id key rather than user_id, along with the profile fields, flags and
     * grade. A JSONException from put is printed, and the partly filled object is still returned.
     */
    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put(Field.ID.getKey(), getId());
            json.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            json.put(Field.NICKNAME.getKey(), getNickname());
            json.put(Field.ABOUT_ME.getKey(), getAboutMe());
            json.put(Field.AGE.getKey(), getAge());
            json.put(Field.BIRTHDAY.getKey(), getBirthday());
            json.put(Field.GENDER.getKey(), gender);
            json.put(Field.HAS_APP.getKey(), isHasApp());
            json.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            json.put(Field.JOB_TYPE.getKey(), jobType);
            json.put(Field.BLOOD_TYPE.getKey(), bloodType);
            json.put(Field.IS_VERIFIED.getKey(), isVerified);
            json.put(Field.IS_FAMOUS.getKey(), getIsFamous());
            json.put(Field.AGE_RESTRICTED.getKey(), getIsAgeRestricted());
            json.put(Field.GRADE.getKey(), getGrade());
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
    
    /**
     * Uses the same keys as toJson except that grade is not written; ageRestricted is read from
     * the field directly, which holds the same value that getIsAgeRestricted returns.
     */
    @Override
    public JSONObject toJsonForUnity() {
        final JSONObject json = new JSONObject();
        try {
            json.put(Field.ID.getKey(), getId());
            json.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            json.put(Field.NICKNAME.getKey(), getNickname());
            json.put(Field.ABOUT_ME.getKey(), getAboutMe());
            json.put(Field.AGE.getKey(), getAge());
            json.put(Field.BIRTHDAY.getKey(), getBirthday());
            json.put(Field.GENDER.getKey(), gender);
            json.put(Field.HAS_APP.getKey(), isHasApp());
            json.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            json.put(Field.JOB_TYPE.getKey(), jobType);
            json.put(Field.BLOOD_TYPE.getKey(), bloodType);
            json.put(Field.AGE_RESTRICTED.getKey(), ageRestricted);
            json.put(Field.IS_VERIFIED.getKey(), isVerified);
            json.put(Field.IS_FAMOUS.getKey(), getIsFamous());
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}

/*
 * Models one user of the service as a subclass of User, adding profile, level and privacy fields.
 * setFromJson lets the superclass read the JSON object first, then fills the fields below using
 * the key strings held in the nested Field enum. toJson and toJsonForUnity write the same state
 * back under those keys; the first leaves out an empty nickname and gamertag, the second always
 * writes them. getThumbnailUrl picks between the photo URL, the badge id and the superclass value.
 * Static helpers keep a guest nickname and password in a private SharedPreferences file named
 * guest_user, apart from any instance.
 */
package com.ralnevan.us.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.global.android.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MBUUser extends User {

    /**
     * String fields start as empty strings rather than null because getThumbnailUrl and toJson
     * call length() on some of them; the setters do not check for null, so passing null to
     * setPhotoUrl, setBadgeId or setGamertag makes those later calls throw.
     */
    private String gamertag = "";
    private String firstName = "";
    private String lastName = "";
    private String addresses = "";
    private String birthday = "";
    private String badgeId = "";
    /**
     * Boolean fields default to false and int fields to 0, the same values optBoolean and optInt
     * return for a missing key, so a key absent from the JSON looks the same as a field never set.
     */
    private boolean validated;
    private String pendingFriendRequests = "";
    private String relation = "";
    private String placeholder = "";
    private String extraField = "";
    private String description = "";
    private String uuid = "";
    private boolean optIn = false;
    private String photoUrl = "";
    private String email = "";
    private String gender = "";
    private int unreadWallPostCount;
    private int gamerscore;
    private int grade;
    /**
     * levelNumber, nextLevelScore and sessionCount are stored under the keys level_position,
     * level_next_points and num_session, not under their own names.
     */
    private int levelNumber;
    private String levelName = "";
    private int levelPoints;
    private int nextLevelScore;
    private int sessionCount;
    private boolean nuxComplete;
    private boolean ralnevanUser;
    private boolean gamehubUser;
    /**
     * Read from and written to the key fullname_privacy.
     */
    private boolean privacyFlag;
    private boolean hidePresenceFlag;
    private boolean ignoreFriendRequestsFlag;
    private boolean onlyShowFriendNotifications;
    private boolean filterWallPostsToFriendsOnly;
    private boolean mutualFriends;
    private boolean newBuddy;

    /**
     * Returns the preferred thumbnail url to display for this user. The order of preference
     * is photo_url, badge_id, default url
     *
     * @return the thumbnailUrl to display
     */
    @Override
    public String getThumbnailUrl() {

        // A non-empty photo URL wins even when a badge id is also set; with photoUrl "" and
        // badgeId "b7" the result is "b7", and with both empty the superclass value is returned.
        if (this.photoUrl.length() != 0) {
            return this.photoUrl;
        } else if (this.badgeId.length() != 0) {
            return this.badgeId;
        } else {
            return super.getThumbnailUrl();
        }
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final String getGender() {
        return gender;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final boolean isValidated() {
        return validated;
    }

    public final void setValidated(boolean validated) {
        this.validated = validated;
    }

    @Override
    public void setFromJson(JSONObject object) {
        // The superclass reads the object first, so any value it sets through setId,
        // setDisplayName or the other setters called below is then replaced by what this method
        // reads.
        super.setFromJson(object);
        // optString returns "" for a missing key, so for {"id":"42"} user_id yields "" and the
        // check below falls back to "42"; when both keys are present, user_id wins.
        this.setId(object.optString(Field.USER_ID.getKey()));
        if (this.getId() == null || this.getId().length() == 0) {
            this.setId(object.optString(Field.ID.getKey()));
        }

        this.gamertag = object.optString(Field.GAMERTAG.getKey());
        // When displayName is missing, the fallback joins first and last name with a space and
        // trims it: first_name "Ana" with no last_name gives "Ana", and neither name gives "".
        this.setDisplayName(object.optString(Field.DISPLAY_NAME.getKey(),
                (object.optString(Field.FIRST_NAME.getKey()) + " "
                        + object.optString(Field.LAST_NAME.getKey())).trim()));
        this.firstName = object.optString(Field.FIRST_NAME.getKey());
        this.lastName = object.optString(Field.LAST_NAME.getKey());
        // A missing nickname falls back to the gamertag value, which is itself "" when gamertag is
        // missing too.
        this.setNickname(object.optString(Field.NICKNAME.getKey(),
                object.optString(Field.GAMERTAG.getKey())));
        // This value goes to the superclass; getThumbnailUrl only returns it when both photoUrl
        // and badgeId are empty.
        this.setThumbnailUrl(object.optString(Field.THUMBNAIL_URL.getKey()));
        this.badgeId = object.optString(Field.BADGE_ID.getKey());
        // optBoolean and optInt give false and 0 for missing keys, so an absent flag or counter
        // resets the field rather than keeping an older value.
        this.validated = object.optBoolean(Field.VALIDATED.getKey());
        this.addresses = object.optString(Field.ADDRESSES.getKey());
        this.setAboutMe(object.optString(Field.ABOUT_ME.getKey()));
        this.setAge(object.optInt(Field.AGE.getKey()));
        this.gender = object.optString(Field.GENDER.getKey());
        this.setHasApp(object.optBoolean(Field.HAS_APP.getKey()));
        this.description = object.optString(Field.DESCRIPTION.getKey());
        this.uuid = object.optString(Field.UUID.getKey());
        this.optIn = object.optBoolean(Field.OPTIN.getKey());
        this.photoUrl = object.optString(Field.PHOTO_URL.getKey());
        this.email = object.optString(Field.EMAIL.getKey());
        this.gender = object.optString(Field.GENDER.getKey());

        this.setAgeRestricted(object.optBoolean(Field.AGE_RESTRICTED.getKey()));
        this.unreadWallPostCount = object.optInt(Field.UNREAD_WALL_POST_COUNT.getKey());
        this.gamerscore = object.optInt(Field.GAMERSCORE.getKey());
        // setGrade is overridden below, so this stores the grade in this class's own field, which
        // getGrade and both serializers read.
        this.setGrade(object.optInt(Field.GRADE.getKey()));
        this.levelNumber = object.optInt(Field.LEVEL_NUMBER.getKey());
        this.levelName = object.optString(Field.LEVEL_NAME.getKey());
        this.levelPoints = object.optInt(Field.LEVEL_POINTS.getKey());
        this.nextLevelScore = object.optInt(Field.NEXT_LEVEL_SCORE.getKey());
        this.sessionCount = object.optInt(Field.SESSION_COUNT.getKey());
        this.nuxComplete = object.optBoolean(Field.IS_NUX_COMPLETE.getKey());
        this.ralnevanUser = object.optBoolean(Field.IS_RALNEVAN_USER.getKey());
        this.gamehubUser = object.optBoolean(Field.IS_GAMEHUB_USER.getKey());
        this.privacyFlag = object.optBoolean(Field.PRIVACY_FLAG.getKey());
        this.hidePresenceFlag = object.optBoolean(Field.HIDE_PRESENCE_FLAG.getKey());
        this.ignoreFriendRequestsFlag = object
                .optBoolean(Field.IGNORE_FRIEND_REQUESTS_FLAG.getKey());
        this.onlyShowFriendNotifications = object
                .optBoolean(Field.ONLY_SHOW_FRIEND_NOTIFICATIONS.getKey());
        this.filterWallPostsToFriendsOnly = object
                .optBoolean(Field.FILTER_WALL_POSTS_TO_FRIENDS_ONLY.getKey());
        this.mutualFriends = object.optBoolean(Field.MUTUAL_FRIENDS.getKey());
        this.newBuddy = object.optBoolean(Field.IS_NEW_BUDDY.getKey());
    }

    /**
     * Maps each stored attribute to its JSON key; setFromJson and both serializers look keys up
     * here, so changing a key string changes parsing and output together. Several keys differ from
     * the constant name, such as ABOUT_ME mapping to motto.
     */
    public enum Field {
        ID("id"),
        USER_ID("user_id"),
        DISPLAY_NAME("displayName"),
        NICKNAME("nickname"),
        THUMBNAIL_URL("thumbnailUrl"),
        ABOUT_ME("motto"),
        HAS_APP("hasApp"),
        AGE_RESTRICTED("ageRestricted"),
        AGE("age"),
        MUTUAL_FRIENDS("mutual_friends"),
        PENDING_FRIEND_REQUESTS("pendingFriendRequests"),
        ADDRESSES("addresses"),
        GAMERTAG("gamertag"),
        BADGE_ID("badge_id"),
        FIRST_NAME("first_name"),
        LAST_NAME("last_name"),
        DESCRIPTION("description"),
        VALIDATED("validated"),
        UUID("uuid"),
        OPTIN("opt_in"),
        PHOTO_URL("photo_url"),
        EMAIL("email"),
        GENDER("gender"),
        UNREAD_WALL_POST_COUNT("unread_wall_count"),
        GAMERSCORE("gamerscore"),
        GRADE("grade"),
        LEVEL_NUMBER("level_position"),
        LEVEL_NAME("level_name"),
        LEVEL_POINTS("level_points"),
        NEXT_LEVEL_SCORE("level_next_points"),
        SESSION_COUNT("num_session"),
        IS_NUX_COMPLETE("new_user_experience_complete"),
        IS_RALNEVAN_USER("ralnevan_user"),
        IS_GAMEHUB_USER("gamehub_user"),
        IS_NEW_BUDDY("new_buddy"),
        PRIVACY_FLAG("fullname_privacy"),
        HIDE_PRESENCE_FLAG("hide_presence"),
        IGNORE_FRIEND_REQUESTS_FLAG("ignore_friend_requests"),
        ONLY_SHOW_FRIEND_NOTIFICATIONS("friend_only_notification"),
        FILTER_WALL_POSTS_TO_FRIENDS_ONLY("friend_only_wallpost"),
        RELATION("relation");

        /**
         * Set once by the constructor and only read afterwards through getKey.
         */
        private String mKey;

        Field(String key) {
            mKey = key;
        }

        public final String getKey() {
            return mKey;
        }
    }

    /**
     * The id is written under user_id, which setFromJson reads before id, so a round trip keeps
     * it. The thumbnailUrl written is the resolved value from getThumbnailUrl: with photoUrl "p"
     * and a superclass thumbnail "t", the output holds "p", and reading it back stores "p" in the
     * superclass.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(Field.USER_ID.getKey(), getId());
            object.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            object.put(Field.FIRST_NAME.getKey(), firstName);
            object.put(Field.LAST_NAME.getKey(), lastName);
            // The nickname key is left out when empty, so on reading back setFromJson falls back
            // to the gamertag; getNickname must not return null here.
            if (getNickname().length() > 0) {
                object.put(Field.NICKNAME.getKey(), getNickname());
            }

            object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            object.put(Field.VALIDATED.getKey(), validated);
            object.put(Field.HAS_APP.getKey(), isHasApp());
            object.put(Field.BADGE_ID.getKey(), badgeId);
            object.put(Field.AGE_RESTRICTED.getKey(), getIsAgeRestricted());
            object.put(Field.VALIDATED.getKey(), validated);
            object.put(Field.ADDRESSES.getKey(), addresses);
            object.put(Field.ABOUT_ME.getKey(), getAboutMe());
            object.put(Field.AGE.getKey(), getAge());
            object.put(Field.GENDER.getKey(), gender);
            object.put(Field.DESCRIPTION.getKey(), description);
            object.put(Field.UUID.getKey(), uuid);
            object.put(Field.OPTIN.getKey(), optIn);
            object.put(Field.PHOTO_URL.getKey(), photoUrl);
            // Omitted when empty, so a read-back gamertag is "" either way and the nickname
            // fallback in setFromJson yields "".
            if (gamertag.length() > 0) {
                object.put(Field.GAMERTAG.getKey(), gamertag);
            }
            object.put(Field.EMAIL.getKey(), email);
            object.put(Field.UNREAD_WALL_POST_COUNT.getKey(), unreadWallPostCount);
            object.put(Field.GAMERSCORE.getKey(), gamerscore);
            object.put(Field.GRADE.getKey(), getGrade());
            object.put(Field.LEVEL_NUMBER.getKey(), levelNumber);
            object.put(Field.LEVEL_NAME.getKey(), levelName);
            object.put(Field.LEVEL_POINTS.getKey(), levelPoints);
            object.put(Field.NEXT_LEVEL_SCORE.getKey(), nextLevelScore);
            object.put(Field.SESSION_COUNT.getKey(), sessionCount);
            object.put(Field.IS_NUX_COMPLETE.getKey(), nuxComplete);
            object.put(Field.IS_RALNEVAN_USER.getKey(), ralnevanUser);
            object.put(Field.IS_GAMEHUB_USER.getKey(), gamehubUser);
            object.put(Field.PRIVACY_FLAG.getKey(), privacyFlag);
            object.put(Field.HIDE_PRESENCE_FLAG.getKey(), hidePresenceFlag);
            object.put(Field.IGNORE_FRIEND_REQUESTS_FLAG.getKey(), ignoreFriendRequestsFlag);
            object.put(Field.ONLY_SHOW_FRIEND_NOTIFICATIONS.getKey(), onlyShowFriendNotifications);
            object.put(Field.FILTER_WALL_POSTS_TO_FRIENDS_ONLY.getKey(),
                    filterWallPostsToFriendsOnly);
            object.put(Field.MUTUAL_FRIENDS.getKey(), mutualFriends);
            object.put(Field.IS_NEW_BUDDY.getKey(), newBuddy);

        } catch (JSONException e) {
            // Any JSONException is printed and rethrown wrapped in an unchecked RuntimeException,
            // so callers need no catch block but a failed put still stops serialization.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return object;
    }

    @Override
    public JSONObject toJsonForUnity() {
        JSONObject object = new JSONObject();
        try {
            object.put(Field.USER_ID.getKey(), getId());
            object.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            object.put(Field.FIRST_NAME.getKey(), firstName);
            object.put(Field.LAST_NAME.getKey(), lastName);
            object.put(Field.NICKNAME.getKey(), getNickname());
            object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            object.put(Field.VALIDATED.getKey(), validated);
            object.put(Field.HAS_APP.getKey(), isHasApp());
            object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            object.put(Field.AGE_RESTRICTED.getKey(), getIsAgeRestricted());
            object.put(Field.VALIDATED.getKey(), validated);
            object.put(Field.ADDRESSES.getKey(), addresses);
            object.put(Field.ABOUT_ME.getKey(), getAboutMe());
            object.put(Field.AGE.getKey(), getAge());
            object.put(Field.GENDER.getKey(), gender);
            object.put(Field.HAS_APP.getKey(), super.isHasApp());
            object.put(Field.DESCRIPTION.getKey(), description);
            object.put(Field.UUID.getKey(), uuid);
            object.put(Field.OPTIN.getKey(), optIn);
            object.put(Field.PHOTO_URL.getKey(), photoUrl);
            object.put(Field.GAMERTAG.getKey(), gamertag);
            object.put(Field.EMAIL.getKey(), email);
            object.put(Field.AGE_RESTRICTED.getKey(), getIsAgeRestricted());
            object.put(Field.UNREAD_WALL_POST_COUNT.getKey(), unreadWallPostCount);
            object.put(Field.GAMERSCORE.getKey(), gamerscore);
            object.put(Field.GRADE.getKey(), getGrade());
            object.put(Field.LEVEL_NUMBER.getKey(), levelNumber);
            object.put(Field.LEVEL_NAME.getKey(), levelName);
            object.put(Field.LEVEL_POINTS.getKey(), levelPoints);
            object.put(Field.NEXT_LEVEL_SCORE.getKey(), nextLevelScore);
            object.put(Field.SESSION_COUNT.getKey(), sessionCount);
            object.put(Field.IS_NUX_COMPLETE.getKey(), nuxComplete);
            object.put(Field.IS_RALNEVAN_USER.getKey(), ralnevanUser);
            object.put(Field.IS_GAMEHUB_USER.getKey(), gamehubUser);
            object.put(Field.PRIVACY_FLAG.getKey(), privacyFlag);
            object.put(Field.HIDE_PRESENCE_FLAG.getKey(), hidePresenceFlag);
            object.put(Field.IGNORE_FRIEND_REQUESTS_FLAG.getKey(), ignoreFriendRequestsFlag);
            object.put(Field.ONLY_SHOW_FRIEND_NOTIFICATIONS.getKey(), onlyShowFriendNotifications);
            object.put(Field.FILTER_WALL_POSTS_TO_FRIENDS_ONLY.getKey(),
                    filterWallPostsToFriendsOnly);
            object.put(Field.MUTUAL_FRIENDS.getKey(), mutualFriends);
            object.put(Field.IS_NEW_BUDDY.getKey(), newBuddy);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return object;
    }

    public final String getAddresses() {
        return addresses;
    }

    public final void setAddresses(String addresses) {
        this.addresses = addresses;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getUuid() {
        return uuid;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final boolean isOptIn() {
        return optIn;
    }

    public final void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getGamertag() {
        return gamertag;
    }

    public final void setGamertag(String gamertag) {
        this.gamertag = gamertag;
    }

    public final String getBadgeId() {
        return badgeId;
    }

    public final void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public final int getUnreadWallPostCount() {
        return unreadWallPostCount;
    }

    public final void setUnreadWallPostCount(int unreadWallPostCount) {
        this.unreadWallPostCount = unreadWallPostCount;
    }

    public final int getGamerscore() {
        return gamerscore;
    }

    public final void setGamerscore(int gamerscore) {
        this.gamerscore = gamerscore;
    }

    /**
     * The grade lives in this class rather than in the superclass, so setFromJson, toJson and
     * toJsonForUnity all go through this override.
     */
    @Override
    public int getGrade() {
        return grade;
    }

    @Override
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public final int getLevelNumber() {
        return levelNumber;
    }

    public final void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public final String getLevelName() {
        return levelName;
    }

    public final void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public final int getNextLevelScore() {
        return nextLevelScore;
    }

    public final void setNextLevelScore(int nextLevelScore) {
        this.nextLevelScore = nextLevelScore;
    }

    public final boolean isFilterWallPostsToFriendsOnly() {
        return filterWallPostsToFriendsOnly;
    }

    public final void setFilterWallPostsToFriendsOnly(boolean filterWallPostsToFriendsOnly) {
        this.filterWallPostsToFriendsOnly = filterWallPostsToFriendsOnly;
    }

    public final boolean isOnlyShowFriendNotifications() {
        return onlyShowFriendNotifications;
    }

    public final void setOnlyShowFriendNotifications(boolean onlyShowFriendNotifications) {
        this.onlyShowFriendNotifications = onlyShowFriendNotifications;
    }

    /**
     * The accessor names for the friend-request and presence flags drop the Flag suffix used by
     * their fields.
     */
    public final boolean isIgnoreFriendRequests() {
        return ignoreFriendRequestsFlag;
    }

    public final void setIgnoreFriendRequests(boolean ignoreFriendRequestsFlag) {
        this.ignoreFriendRequestsFlag = ignoreFriendRequestsFlag;
    }

    public final boolean isHidePresence() {
        return hidePresenceFlag;
    }

    public final void setHidePresence(boolean hidePresenceFlag) {
        this.hidePresenceFlag = hidePresenceFlag;
    }

    public final boolean isPrivacyFlag() {
        return privacyFlag;
    }

    public final void setPrivacyFlag(boolean privacyFlag) {
        this.privacyFlag = privacyFlag;
    }

    public final boolean isGamehubUser() {
        return gamehubUser;
    }

    public final void setGamehubUser(boolean gamehubUser) {
        this.gamehubUser = gamehubUser;
    }

    public final int getSessionCount() {
        return sessionCount;
    }

    public final void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public final boolean isNuxComplete() {
        return nuxComplete;
    }

    public final void setNuxComplete(boolean nuxComplete) {
        this.nuxComplete = nuxComplete;
    }

    public final boolean isRalnevanUser() {
        return ralnevanUser;
    }

    public final void setRalnevanUser(boolean ralnevanUser) {
        this.ralnevanUser = ralnevanUser;
    }

    public final boolean isMutualFriends() {
        return mutualFriends;
    }

    public final void setMutualFriends(boolean mutualFriends) {
        this.mutualFriends = mutualFriends;
    }

    public final int getLevelPoints() {
        return levelPoints;
    }

    public final void setLevelPoints(int levelPoints) {
        this.levelPoints = levelPoints;
    }

    public final boolean isNewBuddy() {
        return newBuddy;
    }

    public final void setNewBuddy(boolean newBuddy) {
        this.newBuddy = newBuddy;
    }

    /**
     * Returns false without writing when the nickname is null or empty; otherwise commit() writes
     * synchronously and its success becomes the result. The editor is created before the check,
     * and its unsaved edits are simply discarded when nothing is written.
     */
    public static boolean saveNickname(Context context, String nickname) {
        final SharedPreferences.Editor editor =
                context.getSharedPreferences("guest_user", Context.MODE_PRIVATE).edit();
        boolean saveOk = false;
        if (nickname != null && !"".equals(nickname)) {
            editor.putString("nickname", nickname);
            saveOk = editor.commit();
        }
        return saveOk;
    }

    /**
     * Same pattern as saveNickname, but under the key password in the same guest_user file; null
     * or empty input writes nothing and returns false.
     */
    public static boolean savePassword(Context context, String password) {
        final SharedPreferences.Editor editor =
                context.getSharedPreferences("guest_user", Context.MODE_PRIVATE).edit();
        boolean saveOk = false;
        if (password != null && !"".equals(password)) {
            editor.putString("password", password);
            saveOk = editor.commit();
        }
        return saveOk;
    }

    /**
     * Returns null when no nickname has been saved or after clearGuestUser has removed it.
     */
    public static String loadNickname(Context context) {
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences("guest_user", Context.MODE_PRIVATE);
        return sharedPreferences.getString("nickname", null);
    }

    /**
     * Returns null when no password has been saved or after clearGuestUser has removed it.
     */
    public static String loadPassword(Context context) {
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences("guest_user", Context.MODE_PRIVATE);
        return sharedPreferences.getString("password", null);
    }

    /**
     * Removes every key in the guest_user file, nickname and password alike, with a synchronous
     * commit whose result is not returned to the caller.
     */
    public static void clearGuestUser(Context context) {
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences("guest_user", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().commit();
        }
    }
}

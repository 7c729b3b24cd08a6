/*
 * Lets an MBUUser be passed through an Android Parcel. writeToParcel writes the id, names,
 * thumbnail and badge first, then fourteen flags packed into one boolean array, then the remaining
 * strings and ints. The private Parcel constructor reads them back in that same sequence. CREATOR
 * rebuilds instances from a parcel, and every value passes through inherited getters and setters,
 * so this class keeps no state of its own.
 */
package com.ralnevan.us.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MBUParcelableUser extends MBUUser {
    
    /**
     * Typed to MBUUser so callers receive the base type, but createFromParcel always builds an
     * MBUParcelableUser through the private reading constructor; newArray only allocates an array
     * of the requested size.
     */
    public static final Parcelable.Creator<MBUUser> CREATOR = new Parcelable.Creator<MBUUser>() {

        @Override
        public MBUUser[] newArray(final int size) {
            return new MBUUser[size];
        }

        @Override
        public MBUUser createFromParcel(final Parcel parcel) {
            return new MBUParcelableUser(parcel);
        }

    };

    /**
     * Private, so outside code cannot create an empty instance directly.
     */
    private MBUParcelableUser() { 
    }

    // Read order must match the write order in writeToParcel.
    private MBUParcelableUser(final Parcel parcel) {
        setId(parcel.readString());
        setDisplayName(parcel.readString());
        setNickname(parcel.readString());
        
        setFirstName(parcel.readString());
        setLastName(parcel.readString());

        setThumbnailUrl(parcel.readString());
        setBadgeId(parcel.readString());
        
        // The size 14 must equal the number of flags written in writeToParcel, since
        // Parcel.readBooleanArray fails when the stored length differs. Indexes 0 to 13 follow the
        // write order; for example, index 5 is the ralnevan-user flag.
        final boolean[] boolArray = new boolean[14];
        parcel.readBooleanArray(boolArray);
        setValidated(boolArray[0]);
        setHasApp(boolArray[1]);
        setAgeRestricted(boolArray[2]);
        setOptIn(boolArray[3]);
        setNuxComplete(boolArray[4]);
        setRalnevanUser(boolArray[5]);
        setGamehubUser(boolArray[6]);
        setPrivacyFlag(boolArray[7]);
        setHidePresence(boolArray[8]);
        setIgnoreFriendRequests(boolArray[9]);
        setOnlyShowFriendNotifications(boolArray[10]);
        setFilterWallPostsToFriendsOnly(boolArray[11]);
        setMutualFriends(boolArray[12]);
        setNewBuddy(boolArray[13]);
        
        setAddresses(parcel.readString());
        setAboutMe(parcel.readString());
        // Ints and strings are mixed here in exactly the order they were written; swapping any two
        // reads shifts every later value.
        setAge(parcel.readInt());
        setGender(parcel.readString());
        setDescription(parcel.readString());
        setUuid(parcel.readString());
        setPhotoUrl(parcel.readString());
        setGamertag(parcel.readString());
        setEmail(parcel.readString());
        setUnreadWallPostCount(parcel.readInt());
        setGamerscore(parcel.readInt());
        setLevelNumber(parcel.readInt());
        setLevelName(parcel.readString());
        setLevelPoints(parcel.readInt());
        setNextLevelScore(parcel.readInt());
        setSessionCount(parcel.readInt());
    }
    
    @Override
    public int describeContents() {
        // Returning 0 declares that the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(getId());
        out.writeString(getDisplayName());
        out.writeString(getNickname());
        
        out.writeString(getFirstName());
        out.writeString(getLastName());

        out.writeString(getThumbnailUrl());
        out.writeString(getBadgeId());
        
        // Adding a flag means adding an element here, reading the same index in the constructor,
        // and enlarging the array that is read.
        out.writeBooleanArray(new boolean[]{
                isValidated(),
                isHasApp(),
                getIsAgeRestricted(),
                isOptIn(),
                isNuxComplete(),
                isRalnevanUser(),
                isGamehubUser(),
                isPrivacyFlag(),
                isHidePresence(),
                isIgnoreFriendRequests(),
                isOnlyShowFriendNotifications(),
                isFilterWallPostsToFriendsOnly(),
                isMutualFriends(),
                isNewBuddy(),
        });
        
        out.writeString(getAddresses());
        out.writeString(getAboutMe());
        out.writeInt(getAge());
        out.writeString(getGender());
        out.writeString(getDescription());
        out.writeString(getUuid());
        out.writeString(getPhotoUrl());
        out.writeString(getGamertag());
        out.writeString(getEmail());
        out.writeInt(getUnreadWallPostCount());
        out.writeInt(getGamerscore());
        out.writeInt(getLevelNumber());
        out.writeString(getLevelName());
        out.writeInt(getLevelPoints());
        out.writeInt(getNextLevelScore());
        // The session count is the last value written, so the reading constructor must also read
        // it last.
        out.writeInt(getSessionCount());
    }

}

package com.ralnevan.us.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MBUParcelableUser extends MBUUser {
    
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

    private MBUParcelableUser() { 
    }

    // Read order must match the write order in writeToParcel.
    private MBUParcelableUser(final Parcel parcel) {
        setId(parcel.readString());
        setDisplayName(parcel.readString());
        setNickname(parcel.readString());
        
        setParcelString4(parcel.readString());
        setParcelString5(parcel.readString());

        setThumbnailUrl(parcel.readString());
        setParcelString7(parcel.readString());
        
        final boolean[] boolArray = new boolean[14];
        parcel.readBooleanArray(boolArray);
        setParcelFlag0(boolArray[0]);
        setHasApp(boolArray[1]);
        setAgeRestricted(boolArray[2]);
        setParcelFlag3(boolArray[3]);
        setParcelFlag4(boolArray[4]);
        setParcelFlag5(boolArray[5]);
        setParcelFlag6(boolArray[6]);
        setParcelFlag7(boolArray[7]);
        setParcelFlag8(boolArray[8]);
        setParcelFlag9(boolArray[9]);
        setParcelFlag10(boolArray[10]);
        setParcelFlag11(boolArray[11]);
        setParcelFlag12(boolArray[12]);
        setParcelFlag13(boolArray[13]);
        
        setParcelString8(parcel.readString());
        setAboutMe(parcel.readString());
        setAge(parcel.readInt());
        setParcelString10(parcel.readString());
        setParcelString11(parcel.readString());
        setParcelString12(parcel.readString());
        setParcelString13(parcel.readString());
        setParcelString14(parcel.readString());
        setParcelString15(parcel.readString());
        setParcelInt2(parcel.readInt());
        setParcelInt3(parcel.readInt());
        setParcelInt4(parcel.readInt());
        setParcelString16(parcel.readString());
        setParcelInt5(parcel.readInt());
        setParcelInt6(parcel.readInt());
        setParcelInt7(parcel.readInt());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int arg1) {
        out.writeString(getId());
        out.writeString(getDisplayName());
        out.writeString(getNickname());
        
        out.writeString(getParcelString4());
        out.writeString(getParcelString5());

        out.writeString(getThumbnailUrl());
        out.writeString(getParcelString7());
        
        out.writeBooleanArray(new boolean[]{
                getParcelFlag0(),
                isHasApp(),
                getIsAgeRestricted(),
                getParcelFlag3(),
                getParcelFlag4(),
                getParcelFlag5(),
                getParcelFlag6(),
                getParcelFlag7(),
                getParcelFlag8(),
                getParcelFlag9(),
                getParcelFlag10(),
                getParcelFlag11(),
                getParcelFlag12(),
                getParcelFlag13(),
        });
        
        out.writeString(getParcelString8());
        out.writeString(getAboutMe());
        out.writeInt(getAge());
        out.writeString(getParcelString10());
        out.writeString(getParcelString11());
        out.writeString(getParcelString12());
        out.writeString(getParcelString13());
        out.writeString(getParcelString14());
        out.writeString(getParcelString15());
        out.writeInt(getParcelInt2());
        out.writeInt(getParcelInt3());
        out.writeInt(getParcelInt4());
        out.writeString(getParcelString16());
        out.writeInt(getParcelInt5());
        out.writeInt(getParcelInt6());
        out.writeInt(getParcelInt7());
    }

    // Parcel slots (numbered by position in the parcel) mapped onto MBUUser's fields.
    private String getParcelString4() { return getFirstName(); }
    private void setParcelString4(String value) { setFirstName(value); }
    private String getParcelString5() { return getLastName(); }
    private void setParcelString5(String value) { setLastName(value); }
    private String getParcelString7() { return getBadgeId(); }
    private void setParcelString7(String value) { setBadgeId(value); }
    private String getParcelString8() { return getAddresses(); }
    private void setParcelString8(String value) { setAddresses(value); }
    private String getParcelString10() { return getGender(); }
    private void setParcelString10(String value) { setGender(value); }
    private String getParcelString11() { return getDescription(); }
    private void setParcelString11(String value) { setDescription(value); }
    private String getParcelString12() { return getUuid(); }
    private void setParcelString12(String value) { setUuid(value); }
    private String getParcelString13() { return getPhotoUrl(); }
    private void setParcelString13(String value) { setPhotoUrl(value); }
    private String getParcelString14() { return getGamertag(); }
    private void setParcelString14(String value) { setGamertag(value); }
    private String getParcelString15() { return getEmail(); }
    private void setParcelString15(String value) { setEmail(value); }
    private String getParcelString16() { return getLevelName(); }
    private void setParcelString16(String value) { setLevelName(value); }
    private boolean getParcelFlag0() { return isValidated(); }
    private void setParcelFlag0(boolean value) { setValidated(value); }
    private boolean getParcelFlag3() { return isOptIn(); }
    private void setParcelFlag3(boolean value) { setOptIn(value); }
    private boolean getParcelFlag4() { return isNuxComplete(); }
    private void setParcelFlag4(boolean value) { setNuxComplete(value); }
    private boolean getParcelFlag5() { return isRalnevanUser(); }
    private void setParcelFlag5(boolean value) { setRalnevanUser(value); }
    private boolean getParcelFlag6() { return isGamehubUser(); }
    private void setParcelFlag6(boolean value) { setGamehubUser(value); }
    private boolean getParcelFlag7() { return isPrivacyFlag(); }
    private void setParcelFlag7(boolean value) { setPrivacyFlag(value); }
    private boolean getParcelFlag8() { return isHidePresence(); }
    private void setParcelFlag8(boolean value) { setHidePresence(value); }
    private boolean getParcelFlag9() { return isIgnoreFriendRequests(); }
    private void setParcelFlag9(boolean value) { setIgnoreFriendRequests(value); }
    private boolean getParcelFlag10() { return isOnlyShowFriendNotifications(); }
    private void setParcelFlag10(boolean value) { setOnlyShowFriendNotifications(value); }
    private boolean getParcelFlag11() { return isFilterWallPostsToFriendsOnly(); }
    private void setParcelFlag11(boolean value) { setFilterWallPostsToFriendsOnly(value); }
    private boolean getParcelFlag12() { return isMutualFriends(); }
    private void setParcelFlag12(boolean value) { setMutualFriends2(value); }
    private boolean getParcelFlag13() { return isNewBuddy(); }
    private void setParcelFlag13(boolean value) { setNewBuddy(value); }
    private int getParcelInt2() { return getUnreadWallPostCount(); }
    private void setParcelInt2(int value) { setUnreadWallPostCount(value); }
    private int getParcelInt3() { return getGamerscore(); }
    private void setParcelInt3(int value) { setGamerscore(value); }
    private int getParcelInt4() { return getLevelNumber(); }
    private void setParcelInt4(int value) { setLevelNumber(value); }
    private int getParcelInt5() { return getLevelPoints(); }
    private void setParcelInt5(int value) { setLevelPoints(value); }
    private int getParcelInt6() { return getNextLevelScore(); }
    private void setParcelInt6(int value) { setNextLevelScore(value); }
    private int getParcelInt7() { return getSessionCount(); }
    private void setParcelInt7(int value) { setSessionCount(value); }
}

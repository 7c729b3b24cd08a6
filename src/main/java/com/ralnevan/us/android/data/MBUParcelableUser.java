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

}

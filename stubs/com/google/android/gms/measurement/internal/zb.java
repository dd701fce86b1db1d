package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for play-services-measurement's internal user attribute parcel (zb).
public final class zb implements Parcelable {
    public static final Parcelable.Creator<zb> CREATOR = new Parcelable.Creator<zb>() {
        @Override
        public zb createFromParcel(Parcel in) {
            return new zb(in.readString());
        }

        @Override
        public zb[] newArray(int size) {
            return new zb[size];
        }
    };

    public final String name;

    public zb(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}

package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for play-services-measurement's internal conditional user property parcel (f_2).
public final class f_2 implements Parcelable {
    public static final Parcelable.Creator<f_2> CREATOR = new Parcelable.Creator<f_2>() {
        @Override
        public f_2 createFromParcel(Parcel in) {
            return new f_2(in.readString());
        }

        @Override
        public f_2[] newArray(int size) {
            return new f_2[size];
        }
    };

    public final String name;

    public f_2(String name) {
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

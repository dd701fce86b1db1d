package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for play-services-measurement's internal app metadata parcel (dc).
public final class dc implements Parcelable {
    public static final Parcelable.Creator<dc> CREATOR = new Parcelable.Creator<dc>() {
        @Override
        public dc createFromParcel(Parcel in) {
            return new dc(in.readString());
        }

        @Override
        public dc[] newArray(int size) {
            return new dc[size];
        }
    };

    public final String packageName;

    public dc(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}

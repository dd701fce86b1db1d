package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for play-services-measurement's internal event params parcel (c0_2): a Bundle of parameters.
public final class c0_2 implements Parcelable {
    public static final Parcelable.Creator<c0_2> CREATOR = new Parcelable.Creator<c0_2>() {
        @Override
        public c0_2 createFromParcel(Parcel in) {
            return new c0_2(in.readBundle(c0_2.class.getClassLoader()));
        }

        @Override
        public c0_2[] newArray(int size) {
            return new c0_2[size];
        }
    };

    public final Bundle bundle;

    public c0_2(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }
}

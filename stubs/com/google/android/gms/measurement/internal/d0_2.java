package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.measurement.EventParcelCreator;

// Stand-in for play-services-measurement's internal event parcel (d0_2); read back by app.measurement.EventParcelCreator.
public final class d0_2 extends AbstractSafeParcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<d0_2> CREATOR = new EventParcelCreator();

    public final String name;
    public final c0_2 params;
    public final String origin;
    public final long timestamp;

    public d0_2(String name, c0_2 params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerPos = SafeParcelWriter.beginObjectHeader(dest);
        // Field ids 2-5 must match what EventParcelCreator reads.
        SafeParcelWriter.writeString(dest, 2, name, false);
        SafeParcelWriter.writeParcelable(dest, 3, params, flags, false);
        SafeParcelWriter.writeString(dest, 4, origin, false);
        SafeParcelWriter.writeLong(dest, 5, timestamp);
        SafeParcelWriter.finishObjectHeader(dest, headerPos);
    }
}

/*
 * Rebuilds a BundleHolder from a SafeParcel-formatted parcel, reading field headers until the end
 * given by the object header and keeping only field 1.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what BundleHolder.writeToParcel writes: field 1 bundle; unknown fields are skipped.
 */
public class BundleHolderCreator implements Parcelable.Creator<BundleHolder> {
    @Override
    public BundleHolder createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when the parcel has no field 1; if field 1 appears twice, the last one read
        // wins.
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 1) {
                bundle = SafeParcelReader.createBundle(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BundleHolder(bundle);
    }

    @Override
    public BundleHolder[] newArray(int size) {
        return new BundleHolder[size];
    }
}

/*
 * Rebuilds a zzau from a safe parcel by walking its fields up to the end position taken from the
 * object header. Field 2 is read as a name string, 3 as a zzas through its CREATOR, 4 as an origin
 * string and 5 as a long timestamp. Any other field id is skipped. A field that never appears
 * keeps its default, null or 0, when passed to the zzau constructor.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzau;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * SafeParcelable creator for {@link zzau}.
 */
public final class EventParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        zzas params = null;
        String origin = null;
        long timestamp = 0;
        // The loop stops at the end offset, so fields of a following object are never consumed.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // The nested checks act as a switch on the field id. An unknown id is skipped by the
            // size in its header rather than rejected.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        if (fieldId != 5) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            timestamp = SafeParcelReader.readLong(parcel, header);
                        }
                    } else {
                        origin = SafeParcelReader.createString(parcel, header);
                    }
                } else {
                    params = (zzas) SafeParcelReader.createParcelable(parcel, header, zzas.CREATOR);
                }
            } else {
                name = SafeParcelReader.createString(parcel, header);
            }
        }
        // Fails unless reading stopped exactly at the end offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzau(name, params, origin, timestamp);
    }

    @Override
    public final Object[] newArray(int size) {
        // Lets the Parcelable machinery allocate typed zzau arrays.
        return new zzau[size];
    }
}

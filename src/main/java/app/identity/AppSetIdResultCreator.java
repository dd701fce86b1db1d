/*
 * Rebuilds an AppSetIdResult from a SafeParcel-formatted parcel by walking field headers up to the
 * end given by the object header. Each header's field id picks the target, and unknown ids are
 * skipped, so extra fields from a writer don't break reading.
 */
package app.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what AppSetIdResult.writeToParcel writes: field 1 id, field 2 scope; unknown fields are
 * skipped.
 */
public class AppSetIdResultCreator implements Parcelable.Creator<AppSetIdResult> {
    @Override
    public AppSetIdResult createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults stay when a field is absent: id null, scope 0.
        String id = null;
        int scope = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    id = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    scope = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the end position the object header gave.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AppSetIdResult(id, scope);
    }

    @Override
    public AppSetIdResult[] newArray(int size) {
        return new AppSetIdResult[size];
    }
}

/*
 * Checks that parcelable types survive a write and read through an Android Parcel under
 * Robolectric, and that EventParcelCreator reads a safe-parcel object field by field. roundTrip
 * uses a type's own writeToParcel and CREATOR. withField2 builds a one-field safe parcel by hand
 * with SafeParcelWriter, and the event test nests its result as field 3. Both helpers rewind the
 * parcel to position 0 before reading and recycle it once the creator has returned.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.identity.AppSetIdResult;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzau;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelsTest {

    /** Writes the object, then reads it back with the creator from the start of the parcel. */
    static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without this rewind the creator
        // would start reading past everything just written.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    /** Reads a safe parcel whose only field, 2, holds value: the library's parcels are made only by their creators. */
    static <T> T withField2(Parcelable.Creator<T> creator, Object value) {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the offset that finishObjectHeader needs to fill in the
        // object's length, which tells the creator where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Only a Bundle or a String is handled; any other non-null value fails the String cast.
        if (value instanceof Bundle) SafeParcelWriter.writeBundle(parcel, 2, (Bundle) value, false);
        else SafeParcelWriter.writeString(parcel, 2, (String) value, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void appSetIdResultAndBundleHolderReadBackEqual() {
        AppSetIdResult id = roundTrip(new AppSetIdResult("set-id", 2), AppSetIdResult.CREATOR);
        assertEquals("set-id", id.getId());
        assertEquals(2, id.getScope());

        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        BundleHolder holder = roundTrip(new BundleHolder(bundle), BundleHolder.CREATOR);
        assertEquals("v", holder.bundle.getString("k"));
    }

    @Test
    public void eventParcelReadsFieldsTwoToFiveAndSkipsUnknownOnes() {
        Bundle params = new Bundle();
        params.putString("p", "1");
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Fields go out of id order, and id 9 is not one the event reads, so the creator must
        // dispatch on each field's id and skip unknown ids rather than rely on position.
        SafeParcelWriter.writeLong(parcel, 5, 42L);
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeString(parcel, 4, "app", false);
        // Field 3 nests a zzas whose field 2 holds params; the event exposes it as zzb, and
        // zzb.zzc() gives back the "p" entry.
        SafeParcelWriter.writeParcelable(parcel, 3, withField2(zzas.CREATOR, params), 0, false);
        SafeParcelWriter.writeString(parcel, 2, "migraine", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        zzau event = (zzau) new EventParcelCreator().createFromParcel(parcel);
        assertEquals("migraine", event.zza);
        assertEquals("1", event.zzb.zzc().getString("p"));
        assertEquals("app", event.zzc);
        assertEquals(42L, event.zzd);
        // Position equal to data size shows the creator consumed the whole object, including the
        // skipped field 9.
        assertEquals(parcel.dataSize(), parcel.dataPosition());

        parcel = Parcel.obtain();
        // An object header with no fields: each field keeps its default, null for the references
        // and 0 for the long.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        parcel.setDataPosition(0);
        event = (zzau) new EventParcelCreator().createFromParcel(parcel);
        assertNull(event.zza);
        assertNull(event.zzb);
        assertEquals(0L, event.zzd);
    }
}

package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.identity.AppSetIdResult;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.measurement.internal.c0_2;
import com.google.android.gms.measurement.internal.d0_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelsTest {

    /** Writes the object, then reads it back with the creator from the start of the parcel. */
    static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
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
        SafeParcelWriter.writeLong(parcel, 5, 42L);
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeString(parcel, 4, "app", false);
        SafeParcelWriter.writeParcelable(parcel, 3, new c0_2(params), 0, false);
        SafeParcelWriter.writeString(parcel, 2, "migraine", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        d0_2 event = (d0_2) new EventParcelCreator().createFromParcel(parcel);
        assertEquals("migraine", event.name);
        assertEquals("1", event.params.bundle.getString("p"));
        assertEquals("app", event.origin);
        assertEquals(42L, event.timestamp);
        assertEquals(parcel.dataSize(), parcel.dataPosition());

        parcel = Parcel.obtain();
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        parcel.setDataPosition(0);
        event = (d0_2) new EventParcelCreator().createFromParcel(parcel);
        assertNull(event.name);
        assertNull(event.params);
        assertEquals(0L, event.timestamp);
    }
}

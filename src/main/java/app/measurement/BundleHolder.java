/*
 * Wraps a single Bundle so it can be sent as a safe-parcel object, written as field 1 between a
 * begun and a finished object header. CREATOR rebuilds it on the other side.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Safe parcelable wrapper of a bundle object.
 */
public final class BundleHolder extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BundleHolder> CREATOR = new BundleHolderCreator();
    /**
     * The reference is final, but the Bundle it points to can still be changed.
     */
    public final Bundle bundle;

    public BundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerPos = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBundle(dest, 1, bundle, false);
        SafeParcelWriter.finishObjectHeader(dest, headerPos);
    }
}

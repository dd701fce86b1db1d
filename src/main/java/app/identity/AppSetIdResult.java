/*
 * Holds an AppSet id string and an integer scope, both fixed at construction, and writes them into
 * a safe-parcel object so they can cross a Binder call. CREATOR rebuilds instances on the
 * receiving side.
 */
package app.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Class holding the appSetId and scope.
 */
public final class AppSetIdResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AppSetIdResult> CREATOR = new AppSetIdResultCreator();
    private final String id;
    private final int scope;

    public AppSetIdResult(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    /**
     * Gets the AppSet scope.
     */
    public final int getScope() {
        return this.scope;
    }

    /**
     * Gets the AppSet Id.
     */
    public final String getId() {
        return this.id;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The begin and finish header calls bracket the fields and record the object's length.
        // Field numbers 1 and 2 must stay in step with the creator that reads them back.
        int headerPos = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, this.id, false);
        SafeParcelWriter.writeInt(dest, 2, scope);
        SafeParcelWriter.finishObjectHeader(dest, headerPos);
    }
}

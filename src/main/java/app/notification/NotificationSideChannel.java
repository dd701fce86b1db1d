/*
 * Lets one process pass a notification to another over Binder. Stub.asInterface wraps an IBinder:
 * a binder in the same process is used directly, and any other is wrapped in a Proxy. The Proxy
 * writes the call into a Parcel and sends it as a one-way transaction. The receiving side must
 * read the interface token, name, id, label and flagged notification in that same order.
 */
package app.notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface for posting notifications through a side channel.
 */
public interface NotificationSideChannel extends android.os.IInterface {
    /**
     * Written first in every call as the interface token; the receiving side has to expect this
     * exact string.
     */
    static final String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');
    void sendNotification(String name, int id, String label, Notification notification)
            throws RemoteException;

    abstract class Stub extends Binder implements NotificationSideChannel {

        private static class Proxy implements NotificationSideChannel {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendNotification(String name, int id, String label, Notification notification)
                    throws RemoteException {
                // The parcel comes from Android's pool and is recycled in finally, even when
                // transact throws RemoteException.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
                    parcel.writeString(name);
                    parcel.writeInt(id);
                    parcel.writeString(label);
                    ParcelWriter.writeParcelable(parcel, notification, 0);
                    // One-way transaction: no reply parcel
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. A binder in this process registered under DESCRIPTOR is
         * returned as it is. Anything else is wrapped in a Proxy that forwards calls across
         * processes.
         */
        public static NotificationSideChannel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
            if (local == null || !(local instanceof NotificationSideChannel)) {
                return new Proxy(binder);
            }
            return (NotificationSideChannel) local;
        }
    }

    abstract class ParcelWriter {
        /**
         * Writes 1 followed by the object's data, or only 0 for null, so the reader checks the
         * flag before reading a Notification.
         */
        private static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}

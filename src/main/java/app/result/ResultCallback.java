/*
 * Sends a result code and an optional Bundle from one process to another over Binder. The
 * receiving side subclasses ResultCallbackStub and implements onResult. A sender turns an IBinder
 * into a ResultCallback with asInterface, which gives the stub itself in the same process and a
 * ResultCallbackProxy otherwise. The proxy writes the descriptor token, the code, a 1/0 presence
 * flag and then the Bundle as transaction 1, and onTransact reads them back in that order before
 * calling onResult.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
        /**
         * Interface fields are implicitly static final. The replace turns each '$' into '.', and
         * the result must be the same on both ends because writeInterfaceToken and
         * enforceInterface compare it.
         */
        static String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

        void onResult(int resultCode, Bundle resultData);

        abstract class ParcelUtils {

            /**
             * Reads the int presence flag that the proxy writes before an optional value. 0 gives
             * null without touching the creator; any other value has the creator read the object
             * that follows.
             */
            private static Object readOptional(Parcel in, Parcelable.Creator creator) {
                return (in.readInt() != 0) ?
                        /* use the given Parcelable.Creator to read the value from in */
                        creator.createFromParcel(in) :
                        /* we got null */
                        null;
            }
        }

        abstract class ResultCallbackStub extends Binder implements ResultCallback {
            public ResultCallbackStub() {
                // register this binder under the descriptor
                attachInterface(this, DESCRIPTOR);
            }

            public static ResultCallback asInterface(IBinder obj) {
                if (obj == null) {
                    return null;
                } else {
                    // queryLocalInterface only returns the object registered by attachInterface in
                    // this process, so a local caller gets the stub and calls onResult directly
                    // without any parcel.
                    IInterface in = obj.queryLocalInterface(DESCRIPTOR);
                    if (in != null && in instanceof ResultCallback) {
                        return (ResultCallback) in;
                    } else {
                        return new ResultCallbackProxy(obj);
                    }
                }
            }

            public IBinder asBinder() {
                return this;
            }

            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Only user transaction codes carry the interface token, so system codes such as
                // INTERFACE_TRANSACTION skip this check. Code 1 equals FIRST_CALL_TRANSACTION, so
                // it is checked.
                if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                    data.enforceInterface(DESCRIPTOR);
                }
                // INTERFACE_TRANSACTION replies with the descriptor and never reaches onResult.
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                } else {
                    switch (code) {
                        // No reply is written for code 1, which matches the one-way call the proxy
                        // makes.
                        case 1:
                            onResult(data.readInt(),
                                    (Bundle) ParcelUtils.readOptional(data, Bundle.CREATOR));
                            return true;
                        default:
                            return super.onTransact(code, data, reply, flags);
                    }
                }
            }

            private static class ResultCallbackProxy implements ResultCallback {
                private IBinder remote;

                ResultCallbackProxy(IBinder remote) {
                    this.remote = remote;
                }

                public IBinder asBinder() {
                    return this.remote;
                }

                public void onResult(int resultCode, Bundle resultData) {
                    // Sent as code 1 in the order onTransact reads: token, result code, optional
                    // Bundle. One-way, so there is no reply; a dead receiver loses the result.
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(resultCode);
                        if (resultData != null) {
                            data.writeInt(1);
                            resultData.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    } catch (RemoteException e) {
                        // nothing to report back to
                    } finally {
                        data.recycle();
                    }
                }
            }
        }
    }

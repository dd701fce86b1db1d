/*
 * Unpacks incoming Binder transactions and routes each to one IMeasurementService method, which
 * concrete subclasses implement. The zza override switches on the transaction code and reads that
 * call's arguments from the request parcel in a fixed order. It then calls zzbo.zzc on the
 * request, runs the method, and writes a no-exception marker followed by any result into the
 * reply. Handled codes return true. Codes not listed, such as 3, 8, 22 and 23, return false.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzbo;
import com.google.android.gms.internal.measurement.zzbn;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzlk;
import com.google.android.gms.measurement.internal.zzq;

import java.util.List;

/**
 * Abstract because it supplies only the dispatch; every IMeasurementService method is left to
 * subclasses.
 */
public abstract class MeasurementServiceStub extends zzbn implements IMeasurementService {
    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Arguments must be read in exactly the order the caller wrote them. Swapping two reads
        // misaligns every later value in the parcel.
        switch (code) {
            case 1: {
                // Codes 1 and 2 each read a parcelable and then the app info, matching the
                // parameter order of uploadEvent and storeUserProperty.
                zzau event = (zzau) zzbo.zza(parcel, zzau.CREATOR);
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                // In every case, zzbo.zzc runs on the request after the last argument is read and
                // before the target method is called.
                zzbo.zzc(parcel);
                uploadEvent(event, appInfo);
                // The no-exception marker goes before any result because a Binder caller reads the
                // exception header first and the return value after it.
                reply.writeNoException();
                break;
            }
            case 2: {
                zzlk property = (zzlk) zzbo.zza(parcel, zzlk.CREATOR);
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                storeUserProperty(property, appInfo);
                reply.writeNoException();
                break;
            }
            case 4: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                registerApp(appInfo);
                reply.writeNoException();
                break;
            }
            case 5: {
                zzau event = (zzau) zzbo.zza(parcel, zzau.CREATOR);
                // Plain strings come through readString, so a null the caller wrote arrives as
                // null.
                String origin = parcel.readString();
                String appId = parcel.readString();
                zzbo.zzc(parcel);
                logEventWithOrigin(event, origin, appId);
                reply.writeNoException();
                break;
            }
            case 6: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                // Code 6 ends a session and code 18 begins one. Because the codes are not in
                // interface order, each code must stay paired with its method.
                endSession(appInfo);
                reply.writeNoException();
                break;
            }
            case 7: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                // The boolean is read after the app info, so the caller must write it second.
                boolean ignoreFirstParty = zzbo.zzf(parcel);
                zzbo.zzc(parcel);
                List fetchAllUserProperties = fetchAllUserProperties(appInfo, ignoreFirstParty);
                reply.writeNoException();
                // writeTypedList writes the list's size and then each element. A null list is
                // written as a null marker rather than as an empty list.
                reply.writeTypedList(fetchAllUserProperties);
                break;
            }
            case 9: {
                zzau event = (zzau) zzbo.zza(parcel, zzau.CREATOR);
                String packageName = parcel.readString();
                zzbo.zzc(parcel);
                byte[] eventBytes = getEventBytes(event, packageName);
                reply.writeNoException();
                // The event bytes go back as a length-prefixed byte array.
                reply.writeByteArray(eventBytes);
                break;
            }
            case 10: {
                // Code 10 carries no parcelables, only a long and then three strings in that
                // order.
                long timestamp = parcel.readLong();
                String origin = parcel.readString();
                String name = parcel.readString();
                String property = parcel.readString();
                zzbo.zzc(parcel);
                recordTimestampedEvent(timestamp, origin, name, property);
                reply.writeNoException();
                break;
            }
            case 11: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                String appInstanceId = getAppInstanceId(appInfo);
                reply.writeNoException();
                // The app instance id returns as a plain string, possibly null.
                reply.writeString(appInstanceId);
                break;
            }
            case 12: {
                zzac property = (zzac) zzbo.zza(parcel, zzac.CREATOR);
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                setConditionalUserProperty(property, appInfo);
                reply.writeNoException();
                break;
            }
            case 13: {
                // Code 13 takes only the conditional property and no app info, unlike code 12.
                zzac property = (zzac) zzbo.zza(parcel, zzac.CREATOR);
                zzbo.zzc(parcel);
                clearConditionalUserProperty(property);
                reply.writeNoException();
                break;
            }
            case 14: {
                String origin = parcel.readString();
                String name = parcel.readString();
                // Here the boolean sits between the strings and the app info, so its position
                // differs from codes 7 and 15.
                boolean ignoreFirstParty = zzbo.zzf(parcel);
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                List fetchUserProperties = fetchUserProperties(origin, name, ignoreFirstParty, appInfo);
                reply.writeNoException();
                reply.writeTypedList(fetchUserProperties);
                break;
            }
            case 15: {
                String origin = parcel.readString();
                String name = parcel.readString();
                String packageName = parcel.readString();
                boolean ignoreFirstParty = zzbo.zzf(parcel);
                zzbo.zzc(parcel);
                List fetchUserPropertiesForApp = fetchUserPropertiesForApp(origin, name, packageName, ignoreFirstParty);
                reply.writeNoException();
                reply.writeTypedList(fetchUserPropertiesForApp);
                break;
            }
            case 16: {
                String origin = parcel.readString();
                String appName = parcel.readString();
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                List queryConditionalUserProperties = queryConditionalUserProperties(origin, appName, appInfo);
                reply.writeNoException();
                reply.writeTypedList(queryConditionalUserProperties);
                break;
            }
            case 17: {
                String origin = parcel.readString();
                String appName = parcel.readString();
                String packageName = parcel.readString();
                zzbo.zzc(parcel);
                List fetchConditionalUserProperties = fetchConditionalUserProperties(origin, appName, packageName);
                reply.writeNoException();
                reply.writeTypedList(fetchConditionalUserProperties);
                break;
            }
            case 18: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                beginSession(appInfo);
                reply.writeNoException();
                break;
            }
            case 19: {
                // Code 19 reads the Bundle before the app info, while code 24 reads them the other
                // way round. Each matches its own method's parameter order.
                Bundle defaultParameters = (Bundle) zzbo.zza(parcel, Bundle.CREATOR);
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                setDefaultEventParameters(defaultParameters, appInfo);
                reply.writeNoException();
                break;
            }
            case 20: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                resetData(appInfo);
                reply.writeNoException();
                break;
            }
            case 21: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                BundleHolder fetchSessionBundle = fetchSessionBundle(appInfo);
                reply.writeNoException();
                // The session holder is written through zzbo.zzd as a single object, not as a
                // list.
                zzbo.zzd(reply, fetchSessionBundle);
                break;
            }
            case 24: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                Bundle defaultParameters = (Bundle) zzbo.zza(parcel, Bundle.CREATOR);
                zzbo.zzc(parcel);
                List defaultEventParameters = getDefaultEventParameters(appInfo, defaultParameters);
                reply.writeNoException();
                reply.writeTypedList(defaultEventParameters);
                break;
            }
            case 25: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                onActivityPaused(appInfo);
                reply.writeNoException();
                break;
            }
            case 26: {
                zzq appInfo = (zzq) zzbo.zza(parcel, zzq.CREATOR);
                zzbo.zzc(parcel);
                disconnectApp(appInfo);
                reply.writeNoException();
                break;
            }
            // Unknown codes return false without writing anything to the reply.
            default:
                return false;
        }
        return true;
    }
}

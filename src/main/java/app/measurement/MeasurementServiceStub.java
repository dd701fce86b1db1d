package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzbw;
import com.google.android.gms.internal.measurement.zzbx;
import com.google.android.gms.measurement.internal.d0_2;
import com.google.android.gms.measurement.internal.dc;
import com.google.android.gms.measurement.internal.f_2;
import com.google.android.gms.measurement.internal.zb;

import java.util.List;

/**
 * Binder stub that unmarshals each incoming transaction code into a call on IMeasurementService.
 */
public abstract class MeasurementServiceStub extends zzbx implements IMeasurementService {
    public MeasurementServiceStub() {
        // This descriptor names the interface on the binder, and clients must use the same string.
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                d0_2 event = zzbw.zza(parcel, d0_2.CREATOR);
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                uploadEvent(event, appInfo);
                // The client reads the exception header before any result, so writeNoException
                // must come first.
                reply.writeNoException();
                break;
            }
            case 2: {
                zb property = zzbw.zza(parcel, zb.CREATOR);
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                storeUserProperty(property, appInfo);
                reply.writeNoException();
                break;
            }
            case 4: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                registerApp(appInfo);
                reply.writeNoException();
                break;
            }
            case 5: {
                d0_2 event = zzbw.zza(parcel, d0_2.CREATOR);
                // Plain strings are read positionally: origin, then appId.
                String origin = parcel.readString();
                String appId = parcel.readString();
                zzbw.zzb(parcel);
                logEventWithOrigin(event, origin, appId);
                reply.writeNoException();
                break;
            }
            case 6: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                // Code 6 maps to endSession while beginSession is 18. Codes do not follow the
                // interface's method order.
                endSession(appInfo);
                reply.writeNoException();
                break;
            }
            case 7: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                // Here the boolean follows appInfo. In code 14 it precedes appInfo.
                boolean ignoreFirstParty = zzbw.zzc(parcel);
                zzbw.zzb(parcel);
                List fetchAllUserProperties = fetchAllUserProperties(appInfo, ignoreFirstParty);
                reply.writeNoException();
                // writeTypedList writes the element count and then each element, and a null list
                // is written as -1.
                reply.writeTypedList(fetchAllUserProperties);
                break;
            }
            case 9: {
                d0_2 event = zzbw.zza(parcel, d0_2.CREATOR);
                String packageName = parcel.readString();
                zzbw.zzb(parcel);
                byte[] eventBytes = getEventBytes(event, packageName);
                reply.writeNoException();
                // A null array is written with length -1.
                reply.writeByteArray(eventBytes);
                break;
            }
            case 10: {
                long timestamp = parcel.readLong();
                String origin = parcel.readString();
                String name = parcel.readString();
                String property = parcel.readString();
                zzbw.zzb(parcel);
                recordTimestampedEvent(timestamp, origin, name, property);
                reply.writeNoException();
                break;
            }
            case 11: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                String appInstanceId = getAppInstanceId(appInfo);
                reply.writeNoException();
                reply.writeString(appInstanceId);
                break;
            }
            case 12: {
                f_2 property = zzbw.zza(parcel, f_2.CREATOR);
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                setConditionalUserProperty(property, appInfo);
                reply.writeNoException();
                break;
            }
            case 13: {
                f_2 property = zzbw.zza(parcel, f_2.CREATOR);
                zzbw.zzb(parcel);
                clearConditionalUserProperty(property);
                reply.writeNoException();
                break;
            }
            case 14: {
                String origin = parcel.readString();
                String name = parcel.readString();
                boolean ignoreFirstParty = zzbw.zzc(parcel);
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                List fetchUserProperties = fetchUserProperties(origin, name, ignoreFirstParty, appInfo);
                reply.writeNoException();
                reply.writeTypedList(fetchUserProperties);
                break;
            }
            case 15: {
                String origin = parcel.readString();
                String name = parcel.readString();
                String packageName = parcel.readString();
                boolean ignoreFirstParty = zzbw.zzc(parcel);
                zzbw.zzb(parcel);
                List fetchUserPropertiesForApp = fetchUserPropertiesForApp(origin, name, packageName, ignoreFirstParty);
                reply.writeNoException();
                reply.writeTypedList(fetchUserPropertiesForApp);
                break;
            }
            case 16: {
                String origin = parcel.readString();
                String appName = parcel.readString();
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                List queryConditionalUserProperties = queryConditionalUserProperties(origin, appName, appInfo);
                reply.writeNoException();
                reply.writeTypedList(queryConditionalUserProperties);
                break;
            }
            case 17: {
                String origin = parcel.readString();
                String appName = parcel.readString();
                String packageName = parcel.readString();
                zzbw.zzb(parcel);
                List fetchConditionalUserProperties = fetchConditionalUserProperties(origin, appName, packageName);
                reply.writeNoException();
                reply.writeTypedList(fetchConditionalUserProperties);
                break;
            }
            case 18: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                beginSession(appInfo);
                reply.writeNoException();
                break;
            }
            case 19: {
                Bundle defaultParameters = zzbw.zza(parcel, Bundle.CREATOR);
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                setDefaultEventParameters(defaultParameters, appInfo);
                reply.writeNoException();
                break;
            }
            case 20: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                resetData(appInfo);
                reply.writeNoException();
                break;
            }
            case 21: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                BundleHolder fetchSessionBundle = fetchSessionBundle(appInfo);
                reply.writeNoException();
                zzbw.zzb(reply, fetchSessionBundle);
                break;
            }
            case 24: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                // Code 24 reads appInfo before the bundle, while code 19 reads the bundle first.
                Bundle defaultParameters = zzbw.zza(parcel, Bundle.CREATOR);
                zzbw.zzb(parcel);
                List defaultEventParameters = getDefaultEventParameters(appInfo, defaultParameters);
                reply.writeNoException();
                reply.writeTypedList(defaultEventParameters);
                break;
            }
            case 25: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                onActivityPaused(appInfo);
                reply.writeNoException();
                break;
            }
            case 26: {
                dc appInfo = zzbw.zza(parcel, dc.CREATOR);
                zzbw.zzb(parcel);
                disconnectApp(appInfo);
                reply.writeNoException();
                break;
            }
            default:
                // Unknown codes return false without writing to reply.
                return false;
        }
        return true;
    }
}

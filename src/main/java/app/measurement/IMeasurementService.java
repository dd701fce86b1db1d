/*
 * Declares the operations of a measurement service reached over Binder. They take app info,
 * events, properties, bundles or plain strings, and all except fetchAllUserProperties declare
 * RemoteException. MeasurementServiceStub maps numbered transaction codes onto these methods and
 * writes each returned list, string, byte array or BundleHolder into the reply.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzlk;
import com.google.android.gms.measurement.internal.zzq;

import java.util.List;

public interface IMeasurementService extends IInterface {
	/**
	 * Reached from transaction code 1 of MeasurementServiceStub. Codes do not follow declaration
	 * order, so check the stub's switch before reordering or adding methods.
	 */
	public abstract void uploadEvent (zzau event, zzq appInfo)
			throws RemoteException;
	
	public abstract void storeUserProperty (zzlk property, zzq appInfo)
			throws RemoteException;
	
	public abstract void registerApp (zzq appInfo)
			throws RemoteException;

	public abstract void logEventWithOrigin (zzau event, String origin, String appId)
			throws RemoteException;

	/**
	 * Reached from code 26, the highest code the stub handles.
	 */
	public abstract void disconnectApp (zzq appInfo)
			throws RemoteException;

	/**
	 * Code 7. The list goes back through writeTypedList, so its elements must be Parcelable.
	 */
	public abstract List fetchAllUserProperties (zzq appInfo, boolean ignoreFirstPartyProperties);

	public abstract byte[] getEventBytes (zzau event, String packageName)
			throws RemoteException;

	public abstract void recordTimestampedEvent (long timestamp, String origin, String name, String property)
			throws RemoteException;

	public abstract String getAppInstanceId (zzq appInfo) throws RemoteException;

	public abstract void setConditionalUserProperty (zzac property, zzq appInfo)
			throws RemoteException;

	public abstract void clearConditionalUserProperty (zzac property)
			throws RemoteException;

	public abstract List fetchUserProperties (String origin, String name, boolean ignoreFirstPartyProperties, zzq appInfo)
			throws RemoteException;

	public abstract List fetchUserPropertiesForApp (String origin, String name, String packageName, boolean ignoreFirstPartyProperties)
			throws RemoteException;
	
	public abstract List queryConditionalUserProperties (String origin, String appName, zzq appInfo)
			throws RemoteException;
	
	public abstract List fetchConditionalUserProperties (String origin, String appName, String packageName)
			throws RemoteException;

	public abstract void resetData (zzq appInfo)
			throws RemoteException;

	public abstract List getDefaultEventParameters (zzq appInfo, Bundle defaultParameters)
			throws RemoteException;

	/**
	 * Code 18 begins a session and code 6 ends it.
	 */
	public abstract void beginSession (zzq appInfo)
			throws RemoteException;

	public abstract void endSession (zzq appInfo)
			throws RemoteException;

	public abstract void setDefaultEventParameters (Bundle defaultParameters, zzq appInfo)
			throws RemoteException;

	public abstract void onActivityPaused (zzq appInfo)
			throws RemoteException;

	/**
	 * Code 21. The result is written as one object through zzbo.zzd rather than as a list.
	 */
	public abstract BundleHolder fetchSessionBundle (zzq appInfo)
			throws RemoteException;
}

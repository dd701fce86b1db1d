package app.measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.d0_2;
import com.google.android.gms.measurement.internal.dc;
import com.google.android.gms.measurement.internal.f_2;
import com.google.android.gms.measurement.internal.zb;

import java.util.List;

/**
 * Binder interface whose methods MeasurementServiceStub reaches by transaction code. Parameter
 * order here is the order the stub reads arguments from the parcel.
 */
public interface IMeasurementService extends IInterface {
	public abstract void uploadEvent (d0_2 event, dc appInfo)
			throws RemoteException;
	
	public abstract void storeUserProperty (zb property, dc appInfo)
			throws RemoteException;
	
	public abstract void registerApp (dc appInfo)
			throws RemoteException;

	public abstract void logEventWithOrigin (d0_2 event, String origin, String appId)
			throws RemoteException;

	public abstract void disconnectApp (dc appInfo)
			throws RemoteException;

	/**
	 * Unlike the other methods, this one declares no RemoteException.
	 */
	public abstract List fetchAllUserProperties (dc appInfo, boolean ignoreFirstPartyProperties);

	public abstract byte[] getEventBytes (d0_2 event, String packageName)
			throws RemoteException;

	/**
	 * The stub reads a long first, then three strings in this order.
	 */
	public abstract void recordTimestampedEvent (long timestamp, String origin, String name, String property)
			throws RemoteException;

	public abstract String getAppInstanceId (dc appInfo) throws RemoteException;

	public abstract void setConditionalUserProperty (f_2 property, dc appInfo)
			throws RemoteException;

	public abstract void clearConditionalUserProperty (f_2 property)
			throws RemoteException;

	/**
	 * The boolean comes before appInfo here, while fetchAllUserProperties takes appInfo first.
	 * Each code's read order in the stub follows its own signature.
	 */
	public abstract List fetchUserProperties (String origin, String name, boolean ignoreFirstPartyProperties, dc appInfo)
			throws RemoteException;

	public abstract List fetchUserPropertiesForApp (String origin, String name, String packageName, boolean ignoreFirstPartyProperties)
			throws RemoteException;
	
	public abstract List queryConditionalUserProperties (String origin, String appName, dc appInfo)
			throws RemoteException;
	
	public abstract List fetchConditionalUserProperties (String origin, String appName, String packageName)
			throws RemoteException;

	public abstract void resetData (dc appInfo)
			throws RemoteException;

	public abstract List getDefaultEventParameters (dc appInfo, Bundle defaultParameters)
			throws RemoteException;

	public abstract void beginSession (dc appInfo)
			throws RemoteException;

	public abstract void endSession (dc appInfo)
			throws RemoteException;

	public abstract void setDefaultEventParameters (Bundle defaultParameters, dc appInfo)
			throws RemoteException;

	public abstract void onActivityPaused (dc appInfo)
			throws RemoteException;

	/**
	 * The stub writes this result back through its helper after the no-exception header.
	 */
	public abstract BundleHolder fetchSessionBundle (dc appInfo)
			throws RemoteException;
}

package app.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.d0_2;
import com.google.android.gms.measurement.internal.dc;
import com.google.android.gms.measurement.internal.f_2;
import com.google.android.gms.measurement.internal.zb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementServiceStubTest {
    private static final String DESCRIPTOR = "com.google.android.gms.measurement.internal.IMeasurementService";

    private final StringBuilder calls = new StringBuilder();

    private static String show(Object o) {
        if (o instanceof d0_2) return ((d0_2) o).name;
        if (o instanceof dc) return ((dc) o).packageName;
        if (o instanceof zb) return ((zb) o).name;
        if (o instanceof f_2) return ((f_2) o).name;
        if (o instanceof Bundle) return ((Bundle) o).getString("k");
        return String.valueOf(o);
    }

    private List log(String method, Object... args) {
        calls.append(method);
        for (Object arg : args) calls.append(' ').append(show(arg));
        return Arrays.asList(new zb("u1"), new zb("u2"));
    }

    /** The service the caller supplies: records each call and answers with fixed results. */
    private final MeasurementServiceStub stub = new MeasurementServiceStub() {
        public void uploadEvent(d0_2 e, dc a) { log("uploadEvent", e, a); }
        public void storeUserProperty(zb p, dc a) { log("storeUserProperty", p, a); }
        public void registerApp(dc a) { log("registerApp", a); }
        public void logEventWithOrigin(d0_2 e, String o, String id) { log("logEventWithOrigin", e, o, id); }
        public void disconnectApp(dc a) { log("disconnectApp", a); }
        public List fetchAllUserProperties(dc a, boolean b) { return log("fetchAllUserProperties", a, b); }
        public byte[] getEventBytes(d0_2 e, String p) { log("getEventBytes", e, p); return new byte[]{4, 2}; }
        public void recordTimestampedEvent(long t, String o, String n, String p) { log("recordTimestampedEvent", t, o, n, p); }
        public String getAppInstanceId(dc a) { log("getAppInstanceId", a); return "instance-1"; }
        public void setConditionalUserProperty(f_2 p, dc a) { log("setConditionalUserProperty", p, a); }
        public void clearConditionalUserProperty(f_2 p) { log("clearConditionalUserProperty", p); }
        public List fetchUserProperties(String o, String n, boolean b, dc a) { return log("fetchUserProperties", o, n, b, a); }
        public List fetchUserPropertiesForApp(String o, String n, String p, boolean b) { return log("fetchUserPropertiesForApp", o, n, p, b); }
        public List queryConditionalUserProperties(String o, String n, dc a) { return log("queryConditionalUserProperties", o, n, a); }
        public List fetchConditionalUserProperties(String o, String n, String p) { return log("fetchConditionalUserProperties", o, n, p); }
        public void resetData(dc a) { log("resetData", a); }
        public List getDefaultEventParameters(dc a, Bundle b) { return log("getDefaultEventParameters", a, b); }
        public void beginSession(dc a) { log("beginSession", a); }
        public void endSession(dc a) { log("endSession", a); }
        public void setDefaultEventParameters(Bundle b, dc a) { log("setDefaultEventParameters", b, a); }
        public void onActivityPaused(dc a) { log("onActivityPaused", a); }
        public BundleHolder fetchSessionBundle(dc a) { log("fetchSessionBundle", a); return new BundleHolder(bundle("session")); }
    };

    private static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("k", value);
        return bundle;
    }

    /** Sends code with args written as a client does; checks the call made and returns the reply after its header. */
    private Parcel call(int code, String expected, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (Object arg : args) {
            if (arg instanceof String) data.writeString((String) arg);
            else if (arg instanceof Long) data.writeLong((Long) arg);
            else if (arg instanceof Boolean) data.writeInt((Boolean) arg ? 1 : 0);
            else { data.writeInt(1); ((Parcelable) arg).writeToParcel(data, 0); }
        }
        Parcel reply = Parcel.obtain();
        calls.setLength(0);
        assertTrue(stub.transact(code, data, reply, 0));
        assertEquals(expected, calls.toString());
        reply.readException();
        return reply;
    }

    @Test
    public void eachCodeReadsItsArgumentsAndCallsTheSuppliedService() throws Exception {
        d0_2 event = new d0_2("ev", null, "o", 1L);
        dc app = new dc("pkg");
        call(1, "uploadEvent ev pkg", event, app);
        call(2, "storeUserProperty up pkg", new zb("up"), app);
        call(4, "registerApp pkg", app);
        call(5, "logEventWithOrigin ev origin id", event, "origin", "id");
        call(6, "endSession pkg", app);
        call(10, "recordTimestampedEvent 42 o n p", 42L, "o", "n", "p");
        call(12, "setConditionalUserProperty cp pkg", new f_2("cp"), app);
        call(13, "clearConditionalUserProperty cp", new f_2("cp"));
        call(14, "fetchUserProperties o n true pkg", "o", "n", true, app);
        call(15, "fetchUserPropertiesForApp o n p false", "o", "n", "p", false);
        call(16, "queryConditionalUserProperties o n pkg", "o", "n", app);
        call(17, "fetchConditionalUserProperties o n p", "o", "n", "p");
        call(18, "beginSession pkg", app);
        call(19, "setDefaultEventParameters v pkg", bundle("v"), app);
        call(20, "resetData pkg", app);
        call(24, "getDefaultEventParameters pkg v", app, bundle("v"));
        call(25, "onActivityPaused pkg", app);
        call(26, "disconnectApp pkg", app);
    }

    @Test
    public void repliesCarryTheResultsAndUnknownCodesAreRefused() throws Exception {
        dc app = new dc("pkg");
        List<zb> users = call(7, "fetchAllUserProperties pkg true", app, true).createTypedArrayList(zb.CREATOR);
        assertEquals("u2", users.get(1).name);
        assertArrayEquals(new byte[]{4, 2}, call(9, "getEventBytes ev p", new d0_2("ev", null, null, 0), "p").createByteArray());
        assertEquals("instance-1", call(11, "getAppInstanceId pkg", app).readString());
        Parcel reply = call(21, "fetchSessionBundle pkg", app);
        assertEquals(1, reply.readInt());
        assertEquals("session", BundleHolder.CREATOR.createFromParcel(reply).bundle.getString("k"));

        for (int code : new int[]{3, 8, 22, 27}) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            Parcel empty = Parcel.obtain();
            assertFalse(stub.transact(code, data, empty, 0));
            assertEquals(0, empty.dataSize());
        }
    }
}

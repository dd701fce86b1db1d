/*
 * Checks MeasurementServiceStub's transaction dispatch under Robolectric. call() writes a request
 * parcel with the interface token and each argument in wire form, runs stub.transact, and compares
 * the recorded call line with the expected one. The anonymous stub turns every method into a log()
 * entry naming the method and its arguments as show() renders them. It answers with fixed lists,
 * bytes, a string or a bundle so that reply parsing can be checked. One test covers which method
 * each code reaches and with which arguments; the other covers reply contents and refused codes.
 */
package app.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzlk;
import com.google.android.gms.measurement.internal.zzq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementServiceStubTest {
    private static final String DESCRIPTOR = "com.google.android.gms.measurement.internal.IMeasurementService";

    /**
     * call() clears this before each transaction, so it holds only the calls of that one
     * transaction.
     */
    private final StringBuilder calls = new StringBuilder();

    /**
     * Renders each parcelable argument by one identifying field, and a Bundle by its "k" entry. An
     * expected line such as "uploadEvent ev pkg" can then be compared as plain text.
     */
    private static String show(Object o) {
        if (o instanceof zzau) return ((zzau) o).zza;
        if (o instanceof zzq) return ((zzq) o).zza;
        if (o instanceof zzlk) return ((zzlk) o).zzb;
        if (o instanceof zzac) return ((zzac) o).zza;
        if (o instanceof Bundle) return ((Bundle) o).getString("k");
        return String.valueOf(o);
    }

    private List log(String method, Object... args) {
        calls.append(method);
        for (Object arg : args) calls.append(' ').append(show(arg));
        // Every list-returning method answers with the same two user entries, u1 and u2.
        return Arrays.asList(user("u1"), user("u2"));
    }

    /** The service the caller supplies: records each call and answers with fixed results. */
    private final MeasurementServiceStub stub = new MeasurementServiceStub() {
        public void uploadEvent(zzau e, zzq a) { log("uploadEvent", e, a); }
        public void storeUserProperty(zzlk p, zzq a) { log("storeUserProperty", p, a); }
        public void registerApp(zzq a) { log("registerApp", a); }
        public void logEventWithOrigin(zzau e, String o, String id) { log("logEventWithOrigin", e, o, id); }
        public void disconnectApp(zzq a) { log("disconnectApp", a); }
        public List fetchAllUserProperties(zzq a, boolean b) { return log("fetchAllUserProperties", a, b); }
        public byte[] getEventBytes(zzau e, String p) { log("getEventBytes", e, p); return new byte[]{4, 2}; }
        public void recordTimestampedEvent(long t, String o, String n, String p) { log("recordTimestampedEvent", t, o, n, p); }
        public String getAppInstanceId(zzq a) { log("getAppInstanceId", a); return "instance-1"; }
        public void setConditionalUserProperty(zzac p, zzq a) { log("setConditionalUserProperty", p, a); }
        public void clearConditionalUserProperty(zzac p) { log("clearConditionalUserProperty", p); }
        public List fetchUserProperties(String o, String n, boolean b, zzq a) { return log("fetchUserProperties", o, n, b, a); }
        public List fetchUserPropertiesForApp(String o, String n, String p, boolean b) { return log("fetchUserPropertiesForApp", o, n, p, b); }
        public List queryConditionalUserProperties(String o, String n, zzq a) { return log("queryConditionalUserProperties", o, n, a); }
        public List fetchConditionalUserProperties(String o, String n, String p) { return log("fetchConditionalUserProperties", o, n, p); }
        public void resetData(zzq a) { log("resetData", a); }
        public List getDefaultEventParameters(zzq a, Bundle b) { return log("getDefaultEventParameters", a, b); }
        public void beginSession(zzq a) { log("beginSession", a); }
        public void endSession(zzq a) { log("endSession", a); }
        public void setDefaultEventParameters(Bundle b, zzq a) { log("setDefaultEventParameters", b, a); }
        public void onActivityPaused(zzq a) { log("onActivityPaused", a); }
        public BundleHolder fetchSessionBundle(zzq a) { log("fetchSessionBundle", a); return new BundleHolder(bundle("session")); }
    };

    private static zzlk user(String name) {
        // Built through SafeParcelsTest.withField2 from name. show() and the reply check read the
        // value back through zzb.
        return SafeParcelsTest.withField2(zzlk.CREATOR, name);
    }

    private static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("k", value);
        return bundle;
    }

    /** Sends code with args written as a client does; checks the call made and returns the reply after its header. */
    private Parcel call(int code, String expected, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        // Written first, since a Binder client places the interface token ahead of the arguments.
        data.writeInterfaceToken(DESCRIPTOR);
        // Argument encoding: strings and longs are written directly and booleans as int 1 or 0.
        // Any other value is written as a parcelable preceded by a non-null marker of 1.
        for (Object arg : args) {
            if (arg instanceof String) data.writeString((String) arg);
            else if (arg instanceof Long) data.writeLong((Long) arg);
            else if (arg instanceof Boolean) data.writeInt((Boolean) arg ? 1 : 0);
            else { data.writeInt(1); ((Parcelable) arg).writeToParcel(data, 0); }
        }
        Parcel reply = Parcel.obtain();
        calls.setLength(0);
        // transact must report the code as handled, and the recorded line must match, before the
        // reply is read.
        assertTrue(stub.transact(code, data, reply, 0));
        assertEquals(expected, calls.toString());
        // readException consumes the reply header and throws if the stub wrote an exception. The
        // returned parcel is then positioned at the result.
        reply.readException();
        return reply;
    }

    @Test
    public void eachCodeReadsItsArgumentsAndCallsTheSuppliedService() throws Exception {
        // The event's first constructor value, "ev", is what show() prints through zza.
        zzau event = new zzau("ev", null, "o", 1L);
        zzq app = SafeParcelsTest.withField2(zzq.CREATOR, "pkg");
        call(1, "uploadEvent ev pkg", event, app);
        call(2, "storeUserProperty up pkg", user("up"), app);
        call(4, "registerApp pkg", app);
        // Code 5 takes two strings after the event, and both print as given.
        call(5, "logEventWithOrigin ev origin id", event, "origin", "id");
        call(6, "endSession pkg", app);
        // The long is written with writeLong and prints as 42.
        call(10, "recordTimestampedEvent 42 o n p", 42L, "o", "n", "p");
        zzac property = SafeParcelsTest.withField2(zzac.CREATOR, "cp");
        call(12, "setConditionalUserProperty cp pkg", property, app);
        call(13, "clearConditionalUserProperty cp", property);
        // Booleans travel as ints and print as true or false once decoded.
        call(14, "fetchUserProperties o n true pkg", "o", "n", true, app);
        call(15, "fetchUserPropertiesForApp o n p false", "o", "n", "p", false);
        call(16, "queryConditionalUserProperties o n pkg", "o", "n", app);
        call(17, "fetchConditionalUserProperties o n p", "o", "n", "p");
        call(18, "beginSession pkg", app);
        call(19, "setDefaultEventParameters v pkg", bundle("v"), app);
        call(20, "resetData pkg", app);
        // Code 24 reads the app before the bundle, the reverse of code 19.
        call(24, "getDefaultEventParameters pkg v", app, bundle("v"));
        call(25, "onActivityPaused pkg", app);
        call(26, "disconnectApp pkg", app);
    }

    @Test
    public void repliesCarryTheResultsAndUnknownCodesAreRefused() throws Exception {
        zzq app = SafeParcelsTest.withField2(zzq.CREATOR, "pkg");
        // Code 7's reply holds a typed list. Its second entry is u2, the second user that log()
        // returns.
        List<zzlk> users = call(7, "fetchAllUserProperties pkg true", app, true).createTypedArrayList(zzlk.CREATOR);
        assertEquals("u2", users.get(1).zzb);
        // The byte answer is written as one array and read back with createByteArray.
        assertArrayEquals(new byte[]{4, 2}, call(9, "getEventBytes ev p", new zzau("ev", null, null, 0), "p").createByteArray());
        assertEquals("instance-1", call(11, "getAppInstanceId pkg", app).readString());
        Parcel reply = call(21, "fetchSessionBundle pkg", app);
        // The bundle result is preceded by a marker of 1 for a non-null parcelable, followed by
        // BundleHolder's own layout.
        assertEquals(1, reply.readInt());
        assertEquals("session", BundleHolder.CREATOR.createFromParcel(reply).bundle.getString("k"));

        // Codes 3, 8, 22 and 27 are not dispatched: transact returns false and writes nothing to
        // the reply.
        for (int code : new int[]{3, 8, 22, 27}) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            Parcel empty = Parcel.obtain();
            assertFalse(stub.transact(code, data, empty, 0));
            assertEquals(0, empty.dataSize());
        }
    }
}

/*
 * Tests a ResultReceiver that is written to a parcel and read back, and its ResultCallback binder
 * interface. parcelAndBack writes an anonymous receiver that forwards to record and returns the
 * callback of the copy made by CREATOR. record appends each result to the shared results list, so
 * the list's order shows when each delivery actually ran. The second test drives
 * ResultCallbackStub directly and through a Binder that relays its transactions to the stub.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    private void record(int resultCode, Bundle resultData) {
        // A null bundle adds only the code, e.g. "4"; a bundle adds a space and its "k" string,
        // e.g. "3 done".
        results.add(resultCode + (resultData == null ? "" : " " + resultData.getString("k")));
    }

    private ResultCallback parcelAndBack(Handler handler) {
        Parcel parcel = Parcel.obtain();
        new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) { record(resultCode, resultData); }
        }.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The test calls the callback of the receiver read back from the parcel, and the results
        // still reach record on the receiver that was written.
        return ResultReceiver.CREATOR.createFromParcel(parcel).callback;
    }

    @Test
    public void parcelledReceiverDeliversResultsThroughItsHandler() {
        Bundle data = new Bundle();
        data.putString("k", "done");
        parcelAndBack(new Handler(Looper.getMainLooper())).onResult(3, data);
        // With a main-looper Handler the result is posted rather than run, so nothing is recorded
        // until the looper idles.
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper();
        // With a null handler the result is delivered at once; the final list order shows it ran
        // after the posted result.
        parcelAndBack(null).onResult(4, null);
        assertEquals("[3 done, 4]", results.toString());
    }

    @Test
    public void stubAnswersItsDescriptorAndTheProxySendsCodeOneToIt() throws Exception {
        final ResultCallback.ResultCallbackStub stub = new ResultCallback.ResultCallbackStub() {
            public void onResult(int resultCode, Bundle resultData) { record(resultCode, resultData); }
        };
        assertSame(stub, ResultCallback.ResultCallbackStub.asInterface(stub));
        Parcel reply = Parcel.obtain();
        // Binder.transact rewinds the reply after the call, so the descriptor can be read back
        // without setDataPosition(0).
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        assertEquals(ResultCallback.DESCRIPTOR, reply.readString());

        // A binder from another process: no local interface; it hands its transactions to the stub.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every code is relayed to the stub's own onTransact, so the proxy's writes are
                // decoded by the stub's reading code.
                return stub.onTransact(code, data, reply, flags);
            }
        };
        ResultCallback proxy = ResultCallback.ResultCallbackStub.asInterface(remote);
        assertSame(remote, proxy.asBinder());
        Bundle data = new Bundle();
        data.putString("k", "far");
        proxy.onResult(6, data);
        proxy.onResult(7, null);
        // Both calls reach record at once and in call order, and the null bundle arrives as null,
        // giving just "7".
        assertEquals("[6 far, 7]", results.toString());
    }
}

/*
 * Exercises the binder plumbing of NotificationSideChannel under Robolectric. Stub.asInterface
 * should give null for a null binder and the object itself for a stub registered under DESCRIPTOR.
 * Any other binder gets a proxy that wraps it. A hand-written Binder plays the remote side and
 * decodes each transaction into a string, so the test pins down the exact order and encoding of
 * the proxy's writes.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {

    @Test
    public void asInterfaceGivesNullTheLocalObjectOrAProxyThatWritesTheCall() throws Exception {
        assertNull(NotificationSideChannel.Stub.asInterface(null));
        // The implementer registers its stub under the descriptor (Stub itself does not).
        NotificationSideChannel.Stub local = new NotificationSideChannel.Stub() {
            { attachInterface(this, DESCRIPTOR); }
            public IBinder asBinder() { return this; }
            public void sendNotification(String name, int id, String label, Notification notification) { }
        };
        assertSame(local, NotificationSideChannel.Stub.asInterface(local));

        // A binder from another process: no local interface; it reads what the proxy sends.
        final List<String> received = new ArrayList<>();
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface reads the interface token the proxy writes first; the arguments
                // are then read in the proxy's write order: name, id, label.
                data.enforceInterface(NotificationSideChannel.DESCRIPTOR);
                String call = code + "/" + flags + " " + data.readString() + " " + data.readInt() + " " + data.readString();
                // A leading int of 1 marks a Notification parcel that follows; any other value
                // means none was sent, which the test records as "none".
                received.add(data.readInt() == 1 ? call + " " + Notification.CREATOR.createFromParcel(data).tickerText : call + " none");
                return true;
            }
        };
        // This binder answers no local interface, so asInterface has to wrap it in a new proxy
        // object that still reports the same binder.
        NotificationSideChannel proxy = NotificationSideChannel.Stub.asInterface(remote);
        assertNotSame(remote, proxy);
        assertSame(remote, proxy.asBinder());
        Notification notification = new Notification();
        notification.tickerText = "ticker";
        proxy.sendNotification("pkg", 7, "tag", notification);
        proxy.sendNotification("pkg", 8, null, null);
        // Both entries start with "1/1": transaction code 1 and flag 1, which is
        // IBinder.FLAG_ONEWAY, so the proxy does not wait for a reply. The null label comes back
        // as null and prints as "null" in the concatenation.
        assertEquals("[1/1 pkg 7 tag ticker, 1/1 pkg 8 null none]", received.toString());
    }
}

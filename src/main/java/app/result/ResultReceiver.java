/*
 * Receives a result code and Bundle through a ResultCallback binder and hands them to
 * onReceiveResult. A receiver built with a Handler writes its own ResultReceiverCallback stub when
 * it is parcelled. The copy rebuilt from that parcel holds whatever asInterface returns for the
 * binder, so results sent through the copy travel back to the original receiver.
 */
package app.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    /**
     * True for a receiver built locally, false for one rebuilt from a parcel.
     */
    final boolean inline;
    final Handler handler;
    ResultCallback callback;
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator() {
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The lock means concurrent writes create at most one stub, so every parcel carries the
        // same binder.
        synchronized (this) {
            if (this.callback == null) {
                this.callback = new ResultReceiver.ResultReceiverCallback();
            }

            out.writeStrongBinder(this.callback.asBinder());
        }
    }

    /**
     * A receiver made here delivers results to onReceiveResult: posted to handler when it is not
     * null, otherwise run on the thread that delivers them.
     */
    public ResultReceiver(Handler handler) {
        this.inline = true;
        this.handler = handler;
    }

    ResultReceiver(Parcel in) {
        this.inline = false;
        this.handler = null;
        // In the creating process this gives back the original stub; in any other process it gives
        // a proxy that sends each result back over the binder.
        this.callback = ResultCallback.ResultCallbackStub.asInterface(in.readStrongBinder());
    }

    class ResultReceiverCallback extends ResultCallback.ResultCallbackStub {
        public void onResult(int resultCode, Bundle resultData) {
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }

        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}

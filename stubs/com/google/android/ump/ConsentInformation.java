package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the User Messaging Platform's ConsentInformation (not served here): there is no consent
// server, so an update succeeds with no form to show.
public final class ConsentInformation {
    ConsentInformation() {
    }

    /** Reports success later on the main thread, as the real update does once its request returns. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}

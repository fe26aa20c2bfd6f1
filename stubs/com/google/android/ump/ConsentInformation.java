// Stand-in for Google's User Messaging Platform (consent) SDK, which is not served here.
// It answers at once that ads may not be requested, unless a test's own call says otherwise.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    private static boolean canRequestAds = false;

    /** For tests only: what the consent service answers from now on. */
    public static void setCanRequestAdsForTesting(boolean value) {
        canRequestAds = value;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}

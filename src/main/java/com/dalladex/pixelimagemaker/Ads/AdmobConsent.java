/*
 * Building an AdmobConsent starts one consent info update for the activity. Whichever listener
 * runs hands its outcome to storeConsent. That method writes the boolean under "consent" in the
 * private "AdmobConsent" preferences and only then publishes those preferences in
 * sharedPreferences_consent. Success stores what canRequestAds reports and failure stores false,
 * so a failed check leaves ads off.
 */
package com.dalladex.pixelimagemaker.Ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks the consent service whether ads may be requested and stores the answer as boolean
 * "consent". Screens load ads only once sharedPreferences_consent is set and holds true.
 */
public class AdmobConsent {

    /**
     * Null until a callback has run storeConsent, which is how screens tell an unanswered request
     * from a stored answer.
     */
    public static SharedPreferences sharedPreferences_consent = null;
    public static ConsentInformation consentInformation = null;

    public AdmobConsent(final Activity activity) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        storeConsent(activity, consentInformation.canRequestAds());
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        storeConsent(activity, false);
                    }
                });
    }

    private static void storeConsent(Context context, boolean consent) {
        SharedPreferences preferences = context.getSharedPreferences("AdmobConsent", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("consent", consent).apply();
        // Assigned after apply, which updates the in-memory preferences at once, so anyone who
        // sees the field non-null already reads the new value.
        sharedPreferences_consent = preferences;
    }
}

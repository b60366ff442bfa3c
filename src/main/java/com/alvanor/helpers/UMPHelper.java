package com.alvanor.helpers;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.function.Function;

/**
 * Asks for GDPR consent before any ad is requested.
 */
public class UMPHelper {

    public static final UMPHelper INSTANCE = new UMPHelper();

    /**
     * Updates the consent information, showing the consent form when one is required, then calls
     * the callback once with the consent status, also when a step fails. Users under 16 are tagged
     * under the age of consent; a non-empty testDeviceId marks this device as a test device.
     */
    public void setupGDPRConsent(Activity activity, int age, String testDeviceId, Function<Integer, Void> callback) {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(age < 16);
        if (!testDeviceId.isEmpty())
            builder.setConsentDebugSettings(new ConsentDebugSettings.Builder(activity).addTestDeviceHashedId(testDeviceId).build());

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, builder.build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> callback.apply(consentInformation.getConsentStatus())),
                formError -> callback.apply(consentInformation.getConsentStatus()));
    }
}

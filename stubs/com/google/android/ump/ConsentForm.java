/*
 * Stand-in for the User Messaging Platform consent SDK: the consent form.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

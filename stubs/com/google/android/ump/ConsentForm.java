// Stand-in for Google UMP (ConsentForm): only its dismissal listener, which the form calls report to.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

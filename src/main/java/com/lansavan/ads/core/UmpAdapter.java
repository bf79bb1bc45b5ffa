/*
 * A consent adapter that does no consent work. requestConsent calls the listener's initialization
 * callback at once and never the failure callback. Privacy options are never required, the form
 * call does nothing, and test device ids are only stored.
 */
package com.lansavan.ads.core;

import android.app.Activity;

import java.util.List;

public class UmpAdapter {
    private List<String> testDevices;

    public void requestConsent(Activity activity, OnAdapterInitializationRequestListener listener){
        listener.OnAdapterInitializationRequest();
    }

    public List<String> getTestDevices() {
        return testDevices;
    }

    public void setTestDevices(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public boolean isPrivacyOptionsRequired(){
        return false;
    }

    public void showPrivacyOptionsForm(Activity activity){

    }

    public interface OnAdapterInitializationRequestListener{
        void OnAdapterInitializationRequest();
        void OnConsentGatheringFailed(String error);
    }
}

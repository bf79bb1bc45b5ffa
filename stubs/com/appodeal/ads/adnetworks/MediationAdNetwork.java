// Stand-in for the Appodeal SDK (MediationAdNetwork): the mediated networks the adapter switches off.
package com.appodeal.ads.adnetworks;

public enum MediationAdNetwork {
    Meta("meta"),
    UnityAds("unity_ads");

    private final String networkName;

    MediationAdNetwork(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }
}

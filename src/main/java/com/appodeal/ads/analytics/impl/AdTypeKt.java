/*
 * Maps each ad type to the upper-case name used in analytics parameters. Only the five listed
 * types have a name, and Rewarded is reported as "REWARDED_VIDEO". Any other value throws
 * NoMatchingBranchException, so a new ad type needs a case here.
 */
package com.appodeal.ads.analytics.impl;

import com.appodeal.ads.modules.common.internal.adtype.AdType;

import unnamed.NoMatchingBranchException;
import unnamed.ParamChecks;

public final class AdTypeKt {

    public static final String toAnalyticsName(AdType adType) {
        String name;
        ParamChecks.checkParameter(adType, "<this>");
        switch (adType) {
            case Banner:
                name = "BANNER";
                break;
            case Mrec:
                name = "MREC";
                break;
            case Interstitial:
                name = "INTERSTITIAL";
                break;
            case Rewarded:
                name = "REWARDED_VIDEO";
                break;
            case Native:
                name = "NATIVE";
                break;
            default:
                throw new NoMatchingBranchException();
        }
        return name;
    }
}

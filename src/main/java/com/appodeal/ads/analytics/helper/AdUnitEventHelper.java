/*
 * Builds the analytics events that describe one ad unit within an ad request. buildParams derives
 * the shared fields, above all the waterfall type. buildAdUnitFinish and buildAdUnitRevenue both
 * call it first, then add either a finish result or revenue details. Missing optional strings
 * become empty strings, so the event models receive non-null text.
 */
package com.appodeal.ads.analytics.helper;

import com.appodeal.ads.AdObject;
import com.appodeal.ads.AdRequest2;
import com.appodeal.ads.AdUnit;
import com.appodeal.ads.analytics.models.AdUnitsEvent;
import com.appodeal.ads.analytics.models.GeneralAdUnitParams;
import com.appodeal.ads.analytics.models.WaterfallType;
import com.appodeal.ads.modules.common.internal.adtype.AdType;
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData;
import com.appodeal.ads.revenue.RevenuePrecision;
import com.appodeal.ads.RequestResult;

import unnamed.ParamChecks;

public final class AdUnitEventHelper {

    /**
     * The waterfall type is precache when the ad unit reports precache, and main for a request
     * with no parent. Otherwise it is post-bid, numbered by how far the request sits down its
     * parent chain.
     */
    public static GeneralAdUnitParams buildParams(AdRequest2 adRequest, AdUnit adUnit) {
        WaterfallType type;
        ParamChecks.checkParameter(adRequest, "adRequest");
        if (adUnit != null && adUnit.isPrecache()) {
            type = WaterfallType.Precache.INSTANCE;
        } else {
            AdRequest2 parent = adRequest.parentRequest;
            if (parent == null) {
                type = WaterfallType.Main.INSTANCE;
            } else {
                // The post-bid depth is the number of ancestor requests
                int depth = 0;
                // Example: a request whose parent has one parent of its own runs the loop twice,
                // giving PostBid(2). A direct child of a main request gives PostBid(1).
                while (parent != null) {
                    parent = parent.parentRequest;
                    depth++;
                }
                type = new WaterfallType.PostBid(depth);
            }
        }

        AdType adType = adRequest.getType();
        ParamChecks.checkExpression(adType, "adRequest.type");
        String rawMainId = adRequest.mainId;
        // mainId, and later the ad unit name, fall back to an empty string; type, impression id,
        // status and id are only checked.
        String mainId = rawMainId == null ? "" : rawMainId;

        String impressionId = adRequest.getImpressionId();
        ParamChecks.checkExpression(impressionId, "adRequest.impressionId");
        String status = adUnit.getStatus();
        ParamChecks.checkExpression(status, "adUnit.status");
        String adUnitId = adUnit.getId();
        ParamChecks.checkExpression(adUnitId, "adUnit.id");
        String adUnitName = adUnit.getAdUnitName();
        String name = adUnitName == null ? "" : adUnitName;
        // The ecpm reported here is the ad unit's own value, not the revenue computed in
        // buildAdUnitRevenue.
        double ecpm = adUnit.getEcpm();
        return new GeneralAdUnitParams(
            type,
            adType,
            mainId,
            impressionId,
            status,
            adUnitId,
            name,
            ecpm
        );
    }

    public static AdUnitsEvent.AdUnitFinish buildAdUnitFinish(AdRequest2 adRequest, AdUnit adUnit) {
        ParamChecks.checkParameter(adRequest, "adRequest");
        ParamChecks.checkParameter(adUnit, "adUnit");
        GeneralAdUnitParams params = buildParams(adRequest, adUnit);
        RequestResult requestResult = adUnit.getRequestResult();
        // The request result's ordinal is looked up in a switch table. A null result becomes -1,
        // and -1 or any table value without a case below falls through to NOFILL.
        int ordinal = requestResult == null ? -1 : WhenMappings.$EnumSwitchMapping$1[requestResult.ordinal()];
        AdUnitsEvent.AdUnitFinish.Result result;
        switch (ordinal) {
            case 1:
                result = AdUnitsEvent.AdUnitFinish.Result.SUCCESSFUL;
                break;
            case 3:
                result = AdUnitsEvent.AdUnitFinish.Result.TIMEOUTREACHED;
                break;
            case 4:
                result = AdUnitsEvent.AdUnitFinish.Result.EXCEPTION;
                break;
            case 5:
                result = AdUnitsEvent.AdUnitFinish.Result.UNDEFINEDADAPTER;
                break;
            case 6:
                result = AdUnitsEvent.AdUnitFinish.Result.INCORRECTADUNIT;
                break;
            case 7:
                result = AdUnitsEvent.AdUnitFinish.Result.INVALIDASSETS;
                break;
            case 8:
                result = AdUnitsEvent.AdUnitFinish.Result.UNRECOGNIZED;
                break;
            case 9:
                result = AdUnitsEvent.AdUnitFinish.Result.CANCELED;
                break;
            case 10:
                result = AdUnitsEvent.AdUnitFinish.Result.INCORRECTCREATIVE;
                break;
            default:
                result = AdUnitsEvent.AdUnitFinish.Result.NOFILL;
                break;
        }
        return new AdUnitsEvent.AdUnitFinish(params, result);
    }

    public static AdUnitsEvent.AdUnitRevenue buildAdUnitRevenue(AdRequest2 adRequest, AdObject adObject) {
        ParamChecks.checkParameter(adRequest, "adRequest");
        ParamChecks.checkParameter(adObject, "adObject");
        ImpressionLevelData impressionLevelData = adObject.impressionLevelData;
        // The ad object is passed in as the ad unit, so the general params come from the same
        // object whose revenue is reported.
        GeneralAdUnitParams params = buildParams(adRequest, (AdUnit) adObject);
        Double revenue = impressionLevelData != null ? impressionLevelData.getRevenue() : null;
        // With no impression-level revenue, the revenue is taken from the ad unit eCPM divided by
        // 1000. For example, an eCPM of 2.5 gives 0.0025 for this single impression.
        if (revenue == null) {
            revenue = adObject.adUnitData.getEcpm();
            revenue = revenue / 1000.0f;
        }
        double revenueValue = revenue;

        RevenuePrecision precision = impressionLevelData != null ? impressionLevelData.getPrecision() : null;
        // Precision follows the same table lookup: values 1, 2 and 3 select EXACT,
        // PUBLISHER_DEFINED and ESTIMATED. Anything else, including missing impression data, gives
        // UNDEFINED.
        int precisionIndex = precision == null ? -1 : WhenMappings.$EnumSwitchMapping$0[precision.ordinal()];
        AdUnitsEvent.AdUnitRevenue.Precision adUnitPrecision = precisionIndex != 1 ? precisionIndex != 2 ? precisionIndex != 3 ? AdUnitsEvent.AdUnitRevenue.Precision.UNDEFINED : AdUnitsEvent.AdUnitRevenue.Precision.ESTIMATED : AdUnitsEvent.AdUnitRevenue.Precision.PUBLISHER_DEFINED : AdUnitsEvent.AdUnitRevenue.Precision.EXACT;

        String demandSource = impressionLevelData != null ? impressionLevelData.getDemandSource() : null;
        // A missing demand source is sent as an empty string, as are missing impression data.
        if (demandSource == null) {
            demandSource = "";
        }
        return new AdUnitsEvent.AdUnitRevenue(
            params,
            revenueValue,
            adUnitPrecision,
            demandSource
        );
    }
}

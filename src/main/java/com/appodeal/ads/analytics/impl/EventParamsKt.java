/*
 * Flattens an analytics event into the parameter map sent with it. toParams picks a branch by the
 * event's family, then by its concrete subtype, and writes snake_case keys with values from the
 * event's getters. Every ad type goes through AdTypeKt.toAnalyticsName, and boolean outcomes are
 * written as the strings "TRUE" and "FALSE". Ad unit and impression events share a common block of
 * keys, to which subtype extras are added with MapUtils.plus. An event no branch recognises throws
 * NoMatchingBranchException, so each new event subclass needs a branch here.
 */
package com.appodeal.ads.analytics.impl;

import com.appodeal.ads.analytics.models.AdImpressionEvent;
import com.appodeal.ads.analytics.models.AdUnitsEvent;
import com.appodeal.ads.analytics.models.AppEvent;
import com.appodeal.ads.analytics.models.Event;
import com.appodeal.ads.analytics.models.GeneralAdImpressionParams;
import com.appodeal.ads.analytics.models.GeneralAdUnitParams;
import com.appodeal.ads.analytics.models.MediationEvent;
import com.appodeal.ads.analytics.models.PublicApiEvent;
import com.appodeal.ads.analytics.models.SdkInternalEvent;
import com.appodeal.ads.analytics.models.WaterfallResult;

import java.util.Map;

import unnamed.MapBuilders;
import unnamed.MapUtils;
import unnamed.NoMatchingBranchException;
import unnamed.Pairs;
import unnamed.ParamChecks;

public final class EventParamsKt {

    /**
     * Values mix strings and numbers. Families are tested in this order: public API, app,
     * mediation, ad units, impression, internal. An event that matched two families would take the
     * first.
     */
    public static final Map<String, Object> toParams(Event event) {
        Map adUnitExtras;
        Map impressionExtras;
        ParamChecks.checkParameter(event, "<this>");
        if (event instanceof PublicApiEvent) {
            PublicApiEvent publicApiEvent = (PublicApiEvent) event;
            ParamChecks.checkParameter(publicApiEvent, "<this>");
            // The initialized event is a singleton compared by equality, and it carries no
            // parameters.
            if (ParamChecks.areEqual(publicApiEvent, PublicApiEvent.SdkApiInitialized.INSTANCE)) {
                return MapUtils.emptyMap();
            }
            // Can-show and show send the code of their result, while is-loaded turns its boolean
            // into "TRUE" or "FALSE".
            if (publicApiEvent instanceof PublicApiEvent.SdkApiCanShow) {
                Map canShowParams = MapBuilders.newBuilder();
                canShowParams.put("ad_type", AdTypeKt.toAnalyticsName(((PublicApiEvent.SdkApiCanShow) publicApiEvent).getAdType()));
                canShowParams.put("result", ((PublicApiEvent.SdkApiCanShow) publicApiEvent).getResult().getCode());
                return MapBuilders.build(canShowParams);
            } else if (publicApiEvent instanceof PublicApiEvent.SdkApiIsLoaded) {
                Map isLoadedParams = MapBuilders.newBuilder();
                isLoadedParams.put("ad_type", AdTypeKt.toAnalyticsName(((PublicApiEvent.SdkApiIsLoaded) publicApiEvent).getAdType()));
                String code = "FALSE";
                // Example: a loaded interstitial gives ad_type "INTERSTITIAL" and result "TRUE".
                if (((PublicApiEvent.SdkApiIsLoaded) publicApiEvent).isLoaded()) {
                    code = "TRUE";
                }
                isLoadedParams.put("result", code);
                return MapBuilders.build(isLoadedParams);
            } else if (publicApiEvent instanceof PublicApiEvent.SdkApiCache) {
                Map cacheParams = MapBuilders.newBuilder();
                cacheParams.put("ad_type", AdTypeKt.toAnalyticsName(((PublicApiEvent.SdkApiCache) publicApiEvent).getAdType()));
                return MapBuilders.build(cacheParams);
            } else if (publicApiEvent instanceof PublicApiEvent.SdkApiShow) {
                Map showParams = MapBuilders.newBuilder();
                showParams.put("ad_type", AdTypeKt.toAnalyticsName(((PublicApiEvent.SdkApiShow) publicApiEvent).getAdType()));
                showParams.put("result", ((PublicApiEvent.SdkApiShow) publicApiEvent).getResult().getCode());
                return MapBuilders.build(showParams);
            } else if (publicApiEvent instanceof PublicApiEvent.SdkApiHide) {
                Map hideParams = MapBuilders.newBuilder();
                hideParams.put("ad_type", AdTypeKt.toAnalyticsName(((PublicApiEvent.SdkApiHide) publicApiEvent).getAdType()));
                return MapBuilders.build(hideParams);
            } else {
                // A public API subtype not listed here fails rather than sending an empty map.
                throw new NoMatchingBranchException();
            }
        } else if (event instanceof AppEvent) {
            // App events carry no parameters of their own.
            return MapUtils.emptyMap();
        } else {
            if (event instanceof MediationEvent) {
                MediationEvent mediationEvent = (MediationEvent) event;
                ParamChecks.checkParameter(mediationEvent, "<this>");
                // Every waterfall event sends ad_type, impid and main_id. The round events add
                // waterfall_type, and finish, cancel and round finish also add the outcome.
                if (mediationEvent instanceof MediationEvent.WaterfallStart) {
                    Map startParams = MapBuilders.newBuilder();
                    startParams.put("ad_type", AdTypeKt.toAnalyticsName(((MediationEvent.WaterfallStart) mediationEvent).getAdType()));
                    startParams.put("impid", ((MediationEvent.WaterfallStart) mediationEvent).getImpressionId());
                    startParams.put("main_id", ((MediationEvent.WaterfallStart) mediationEvent).getMainId());
                    return MapBuilders.build(startParams);
                } else if (mediationEvent instanceof MediationEvent.WaterfallFinish) {
                    Map finishParams = MapBuilders.newBuilder();
                    finishParams.put("ad_type", AdTypeKt.toAnalyticsName(((MediationEvent.WaterfallFinish) mediationEvent).getAdType()));
                    finishParams.put("impid", ((MediationEvent.WaterfallFinish) mediationEvent).getImpressionId());
                    finishParams.put("main_id", ((MediationEvent.WaterfallFinish) mediationEvent).getMainId());
                    WaterfallResult result = ((MediationEvent.WaterfallFinish) mediationEvent).getResult();
                    // A loaded result sends "TRUE" plus its eCPM, and NoFill sends "FALSE". Any
                    // other result sends neither key, so "result" may be absent. Example: Loaded
                    // with eCPM 1.2 gives result "TRUE" and ecpm 1.2.
                    if (result instanceof WaterfallResult.Loaded) {
                        finishParams.put("result", "TRUE");
                        // The result is read again and cast; the instanceof test just above
                        // guarantees the cast holds.
                        finishParams.put("ecpm", ((WaterfallResult.Loaded) ((MediationEvent.WaterfallFinish) mediationEvent).getResult()).getEcpm());
                    } else if (ParamChecks.areEqual(result, WaterfallResult.NoFill.INSTANCE)) {
                        finishParams.put("result", "FALSE");
                    }
                    return MapBuilders.build(finishParams);
                } else if (mediationEvent instanceof MediationEvent.WaterfallCancel) {
                    Map cancelParams = MapBuilders.newBuilder();
                    cancelParams.put("ad_type", AdTypeKt.toAnalyticsName(((MediationEvent.WaterfallCancel) mediationEvent).getAdType()));
                    cancelParams.put("impid", ((MediationEvent.WaterfallCancel) mediationEvent).getImpressionId());
                    cancelParams.put("main_id", ((MediationEvent.WaterfallCancel) mediationEvent).getMainId());
                    WaterfallResult cancelResult = ((MediationEvent.WaterfallCancel) mediationEvent).getResult();
                    // Cancel reports its outcome by the same rule as finish.
                    if (cancelResult instanceof WaterfallResult.Loaded) {
                        cancelParams.put("result", "TRUE");
                        cancelParams.put("ecpm", ((WaterfallResult.Loaded) ((MediationEvent.WaterfallCancel) mediationEvent).getResult()).getEcpm());
                    } else if (ParamChecks.areEqual(cancelResult, WaterfallResult.NoFill.INSTANCE)) {
                        cancelParams.put("result", "FALSE");
                    }
                    return MapBuilders.build(cancelParams);
                } else if (mediationEvent instanceof MediationEvent.WaterfallRoundStart) {
                    Map roundStartParams = MapBuilders.newBuilder();
                    // waterfall_type is the code of the round's WaterfallType, sent before the
                    // other keys.
                    roundStartParams.put("waterfall_type", ((MediationEvent.WaterfallRoundStart) mediationEvent).getWaterfallType().getCode());
                    roundStartParams.put("ad_type", AdTypeKt.toAnalyticsName(((MediationEvent.WaterfallRoundStart) mediationEvent).getAdType()));
                    roundStartParams.put("impid", ((MediationEvent.WaterfallRoundStart) mediationEvent).getImpressionId());
                    roundStartParams.put("main_id", ((MediationEvent.WaterfallRoundStart) mediationEvent).getMainId());
                    return MapBuilders.build(roundStartParams);
                } else if (mediationEvent instanceof MediationEvent.WaterfallRoundFinish) {
                    Map roundFinishParams = MapBuilders.newBuilder();
                    roundFinishParams.put("waterfall_type", ((MediationEvent.WaterfallRoundFinish) mediationEvent).getWaterfallType().getCode());
                    roundFinishParams.put("ad_type", AdTypeKt.toAnalyticsName(((MediationEvent.WaterfallRoundFinish) mediationEvent).getAdType()));
                    roundFinishParams.put("impid", ((MediationEvent.WaterfallRoundFinish) mediationEvent).getImpressionId());
                    roundFinishParams.put("main_id", ((MediationEvent.WaterfallRoundFinish) mediationEvent).getMainId());
                    WaterfallResult roundResult = ((MediationEvent.WaterfallRoundFinish) mediationEvent).getResult();
                    // Round finish uses the same outcome rule as the waterfall finish.
                    if (roundResult instanceof WaterfallResult.Loaded) {
                        roundFinishParams.put("result", "TRUE");
                        roundFinishParams.put("ecpm", ((WaterfallResult.Loaded) ((MediationEvent.WaterfallRoundFinish) mediationEvent).getResult()).getEcpm());
                    } else if (ParamChecks.areEqual(roundResult, WaterfallResult.NoFill.INSTANCE)) {
                        roundFinishParams.put("result", "FALSE");
                    }
                    return MapBuilders.build(roundFinishParams);
                } else {
                    throw new NoMatchingBranchException();
                }
            } else if (event instanceof AdUnitsEvent) {
                AdUnitsEvent adUnitsEvent = (AdUnitsEvent) event;
                ParamChecks.checkParameter(adUnitsEvent, "<this>");
                GeneralAdUnitParams generalAdUnitParams = adUnitsEvent.getAdUnitParams();
                ParamChecks.checkParameter(generalAdUnitParams, "<this>");
                // These eight keys go with every ad unit event. When the params come from
                // AdUnitEventHelper.buildParams, main_id and adunit_name are empty strings rather
                // than null.
                Map commonParams = MapUtils.mapOf(
                    Pairs.of("waterfall_type", generalAdUnitParams.getWaterfallType().getCode()),
                    Pairs.of("ad_type", AdTypeKt.toAnalyticsName(generalAdUnitParams.getAdType())),
                    Pairs.of("impid", generalAdUnitParams.getImpressionId()),
                    Pairs.of("main_id", generalAdUnitParams.getMainId()),
                    Pairs.of("adunit_id", generalAdUnitParams.getAdUnitId()),
                    Pairs.of("adunit_name", generalAdUnitParams.getAdUnitName()),
                    Pairs.of("ecpm", generalAdUnitParams.getEcpm()),
                    Pairs.of("network", generalAdUnitParams.getAdNetwork())
                );
                boolean isStart = adUnitsEvent instanceof AdUnitsEvent.AdUnitStart;
                // Start and expired events add nothing to the common keys.
                if (isStart || adUnitsEvent instanceof AdUnitsEvent.AdUnitExpired) {
                    adUnitExtras = MapUtils.emptyMap();
                } else if (adUnitsEvent instanceof AdUnitsEvent.AdUnitFinish) {
                    // Finish adds only the result code. For example, an ad unit with no request
                    // result reports the code of NOFILL.
                    adUnitExtras = MapBuilders.singletonMap(Pairs.of("result", ((AdUnitsEvent.AdUnitFinish) adUnitsEvent).getResult().getCode()));
                } else if (adUnitsEvent instanceof AdUnitsEvent.AdUnitRevenue) {
                    AdUnitsEvent.AdUnitRevenue revenue = (AdUnitsEvent.AdUnitRevenue) adUnitsEvent;
                    adUnitExtras = MapUtils.mapOf(
                        Pairs.of("revenue", revenue.getRevenue()),
                        Pairs.of("precision", revenue.getPrecision() == null ? null : revenue.getPrecision().getCode()),
                        Pairs.of("currency", revenue.getCurrency()),
                        Pairs.of("demand_source", revenue.getDemandSource())
                    );
                } else {
                    throw new NoMatchingBranchException();
                }
                // The extras use keys not found in the common block, so none of the eight common
                // entries is replaced.
                return MapUtils.plus(commonParams, adUnitExtras);
            } else if (event instanceof AdImpressionEvent) {
                AdImpressionEvent adImpressionEvent = (AdImpressionEvent) event;
                ParamChecks.checkParameter(adImpressionEvent, "<this>");
                GeneralAdImpressionParams adImpressionParams = ((AdImpressionEvent) event).getAdImpressionParams();
                ParamChecks.checkParameter(adImpressionParams, "<this>");
                // Impression events share these eight keys. They include placement_id, which ad
                // unit events lack, and they have no waterfall_type.
                Map impressionParams = MapUtils.mapOf(
                    Pairs.of("ad_type", AdTypeKt.toAnalyticsName(adImpressionParams.getAdType())),
                    Pairs.of("impid", adImpressionParams.getImpressionId()),
                    Pairs.of("main_id", adImpressionParams.getMainId()),
                    Pairs.of("placement_id", adImpressionParams.getPlacementId()),
                    Pairs.of("network", adImpressionParams.getAdNetwork()),
                    Pairs.of("adunit_id", adImpressionParams.getAdUnitId()),
                    Pairs.of("adunit_name", adImpressionParams.getAdUnitName()),
                    Pairs.of("ecpm", adImpressionParams.getEcpm())
                );
                boolean isClosed = adImpressionEvent instanceof AdImpressionEvent.AdClosed;
                // Closed, rewarded, shown, view-render and clicked events add no extras. Only a
                // show failure adds fields.
                if (isClosed || adImpressionEvent instanceof AdImpressionEvent.AdRewarded) {
                    impressionExtras = MapUtils.emptyMap();
                } else if (adImpressionEvent instanceof AdImpressionEvent.AdShown) {
                    impressionExtras = MapUtils.emptyMap();
                } else if (adImpressionEvent instanceof AdImpressionEvent.AdViewRender) {
                    impressionExtras = MapUtils.emptyMap();
                } else if (adImpressionEvent instanceof AdImpressionEvent.AdClicked) {
                    impressionExtras = MapUtils.emptyMap();
                } else if (adImpressionEvent instanceof AdImpressionEvent.AdShowFailed) {
                    AdImpressionEvent.AdShowFailed showError = (AdImpressionEvent.AdShowFailed) adImpressionEvent;
                    // Both error fields are sent side by side, with the network error first.
                    impressionExtras = MapUtils.mapOf(
                        Pairs.of("network_error", showError.getNetworkError()),
                        Pairs.of("appodeal_sdk_error", showError.getAppodealSdkError())
                    );
                } else {
                    throw new NoMatchingBranchException();
                }
                // The error keys do not appear in the common block, so the merge only appends.
                return MapUtils.plus(impressionParams, impressionExtras);
            } else if (event instanceof SdkInternalEvent) {
                SdkInternalEvent sdkInternalEvent = (SdkInternalEvent) event;
                ParamChecks.checkParameter(sdkInternalEvent, "<this>");
                // Every internal event sends timestamp_start and timestamp_finish from its Ms
                // getters. Init, post-bid, get and config add a "TRUE"/"FALSE" result, and
                // post-bid and get also add ad_type.
                if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalInit) {
                    Map initParams = MapUtils.mapOf(
                        Pairs.of("timestamp_start", sdkInternalEvent.getTimestampStartMs()),
                        Pairs.of("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()),
                        Pairs.of("result", ((SdkInternalEvent.SdkInternalInit) sdkInternalEvent).isRequestSuccessful() ? "TRUE" : "FALSE")
                    );
                    return initParams;
                } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalCmp) {
                    // The Cmp event sends only the two timestamps and no result.
                    Map cmpParams = MapUtils.mapOf(
                        Pairs.of("timestamp_start", sdkInternalEvent.getTimestampStartMs()),
                        Pairs.of("timestamp_finish", sdkInternalEvent.getTimestampFinishMs())
                    );
                    return cmpParams;
                } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalPostBid) {
                    Map postBidParams = MapUtils.mapOf(
                        Pairs.of("ad_type", AdTypeKt.toAnalyticsName(((SdkInternalEvent.SdkInternalPostBid) sdkInternalEvent).getAdType())),
                        Pairs.of("timestamp_start", sdkInternalEvent.getTimestampStartMs()),
                        Pairs.of("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()),
                        Pairs.of("result", ((SdkInternalEvent.SdkInternalPostBid) sdkInternalEvent).isRequestSuccessful() ? "TRUE" : "FALSE")
                    );
                    return postBidParams;
                } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalGet) {
                    Map getParams = MapUtils.mapOf(
                        Pairs.of("ad_type", AdTypeKt.toAnalyticsName(((SdkInternalEvent.SdkInternalGet) sdkInternalEvent).getAdType())),
                        Pairs.of("timestamp_start", sdkInternalEvent.getTimestampStartMs()),
                        Pairs.of("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()),
                        Pairs.of("result", ((SdkInternalEvent.SdkInternalGet) sdkInternalEvent).isRequestSuccessful() ? "TRUE" : "FALSE")
                    );
                    return getParams;
                } else if (sdkInternalEvent instanceof SdkInternalEvent.SdkInternalConfig) {
                    Map configParams = MapUtils.mapOf(
                        Pairs.of("timestamp_start", sdkInternalEvent.getTimestampStartMs()),
                        Pairs.of("timestamp_finish", sdkInternalEvent.getTimestampFinishMs()),
                        Pairs.of("result", ((SdkInternalEvent.SdkInternalConfig) sdkInternalEvent).isRequestSuccessful() ? "TRUE" : "FALSE")
                    );
                    return configParams;
                } else {
                    throw new NoMatchingBranchException();
                }
            } else {
                // Any event outside the six families fails the same way as an unknown subtype.
                throw new NoMatchingBranchException();
            }
        }
    }
}

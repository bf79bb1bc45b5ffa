/*
 * Adapts a BannerAdEventListener to the callbacks it overrides from k1: most callbacks cast the ad
 * object to InMobiBanner, run null checks on the arguments and then pass them on to the matching
 * listener method. The listener is fixed at construction and shared by every callback. onImraidLog
 * works differently: it looks up a class by name at run time and hands it the listener, the banner
 * and the log text.
 */
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.lang.reflect.Method;
import java.util.Map;

import unnamed.ParamChecks;

public final class l1 extends k1 {

    /**
     * Receives every directly forwarded event; it is checked in the constructor and, being final,
     * never reassigned.
     */
    public final BannerAdEventListener a;

    public l1(final BannerAdEventListener adEventListener) {
        super();
        ParamChecks.checkParameterNotNull(adEventListener, "adEventListener");
        this.a = adEventListener;
    }

    /**
     * The single-letter overrides are told apart by their parameters: this two-argument a reports
     * a failed fetch, b a display, c the user leaving the app, one-argument a a dismissal and the
     * map-taking a unlocked rewards.
     */
    @Override
    public void a(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        ParamChecks.checkParameterNotNull(inMobiBanner, "ad");
        ParamChecks.checkParameterNotNull(inMobiAdRequestStatus, "status");
        this.a.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
    }


    @Override
    public void b(InMobiBanner inMobiBanner) {
        ParamChecks.checkParameterNotNull(inMobiBanner, "ad");
        this.a.onAdDisplayed(inMobiBanner);

    }

    @Override
    public void c(InMobiBanner inMobiBanner) {
        ParamChecks.checkParameterNotNull(inMobiBanner, "ad");
        this.a.onUserLeftApplication(inMobiBanner);
    }

    @Override
    public void onAdClicked(Object obj, Map map) {
        // The Object argument is cast before the null check, so null passes the cast and reaches
        // the check, while an object of any other type raises ClassCastException here.
        InMobiBanner ad = (InMobiBanner) obj;
        ParamChecks.checkParameterNotNull(ad, "ad");
        ParamChecks.checkParameterNotNull(map, "params");
        this.a.onAdClicked(ad, map);
    }

    @Override
    public void onAdFetchSuccessful(Object obj, AdMetaInfo adMetaInfo) {
        InMobiBanner ad = (InMobiBanner) obj;
        ParamChecks.checkParameterNotNull(ad, "ad");
        ParamChecks.checkParameterNotNull(adMetaInfo, "info");
        this.a.onAdFetchSuccessful(ad, adMetaInfo);
    }

    @Override
    public void onAdImpression(Object obj) {
        InMobiBanner ad = (InMobiBanner) obj;
        ParamChecks.checkParameterNotNull(ad, "ad");
        this.a.onAdImpression(ad);
    }

    @Override
    public void onAdLoadFailed(Object obj, InMobiAdRequestStatus inMobiAdRequestStatus) {
        InMobiBanner ad = (InMobiBanner) obj;
        ParamChecks.checkParameterNotNull(ad, "ad");
        ParamChecks.checkParameterNotNull(inMobiAdRequestStatus, "status");
        String name = k1.class.getSimpleName();
        ParamChecks.checkExpressionNotNull(name, "BannerAdEventListener::class.java.simpleName");
        this.a.onAdLoadFailed(ad, inMobiAdRequestStatus);
    }

    @Override
    public void onAdLoadSucceeded(Object obj, AdMetaInfo adMetaInfo) {
        InMobiBanner ad = (InMobiBanner) obj;
        ParamChecks.checkParameterNotNull(ad, "ad");
        ParamChecks.checkParameterNotNull(adMetaInfo, "info");
        this.a.onAdLoadSucceeded(ad, adMetaInfo);
    }

    @Override
    public void onImraidLog(Object obj, String str) {
        InMobiBanner ad = (InMobiBanner) obj;
        ParamChecks.checkParameterNotNull(ad, "ad");
        ParamChecks.checkParameterNotNull(str, "data");
        // The lookup, the instantiation and the call share one try block, so a missing class or
        // method, or any exception thrown by the call, is printed and swallowed rather than passed
        // to the caller.
        try {
            Class<?> cls = Class.forName("IMraidLog");
            Method declaredMethod = cls.getDeclaredMethod("imraidLog", BannerAdEventListener.class, InMobiBanner.class, String.class);
            ParamChecks.checkExpressionNotNull(declaredMethod, "clazz.getDeclaredMethod(…:class.java\n            )");
            // A new instance is created on each call through newInstance, which needs an
            // accessible no-argument constructor; arguments go in the order of the looked-up
            // parameter types: listener, banner, text.
            declaredMethod.invoke(cls.newInstance(), a, ad, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPayloadCreated(byte[] bArr) {
        // The payload array is forwarded without any null check, unlike the arguments of the other
        // callbacks.
        this.a.onRequestPayloadCreated(bArr);
    }

    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
        ParamChecks.checkParameterNotNull(inMobiAdRequestStatus, "status");
        this.a.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
    }


    @Override
    public void a(InMobiBanner inMobiBanner) {
        ParamChecks.checkParameterNotNull(inMobiBanner, "ad");
        this.a.onAdDismissed(inMobiBanner);
    }

    @Override
    public void a(InMobiBanner inMobiBanner, Map<Object, ? extends Object> map) {
        ParamChecks.checkParameterNotNull(inMobiBanner, "ad");
        ParamChecks.checkParameterNotNull(map, "rewards");
        // The rewards map is cast to a raw Map before it is handed on.
        this.a.onRewardsUnlocked(inMobiBanner, (Map) map);
    }

}

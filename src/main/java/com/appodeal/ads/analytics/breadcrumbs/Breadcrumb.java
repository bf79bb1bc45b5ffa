/*
 * Defines breadcrumbs: small records of SDK activity that each report a category key and a map of
 * string details. Breadcrumb is the contract, and four final implementations cover navigation,
 * network API calls, generic events and mediation steps. Each one builds its map fresh on every
 * getParams call from its final fields. Optional details are left out of the map rather than
 * stored with null values.
 */
package com.appodeal.ads.analytics.breadcrumbs;

import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.AdObject;
import com.appodeal.ads.modules.common.internal.adtype.AdType;

import java.util.Map;

import unnamed.MapBuilders;
import unnamed.MapUtils;
import unnamed.Pairs;
import unnamed.ParamChecks;

public interface Breadcrumb {

    /**
     * Category of the breadcrumb. Three implementations return fixed text, and EventBreadcrumb
     * returns the key passed to its constructor.
     */
    String getKey();
    /**
     * Detail entries for the breadcrumb, keyed by readable labels such as "Ad type" or "Event".
     */
    Map<String, String> getParams();

    /**
     * Records a screen change. State and screen are both checked in the constructor, and both
     * always appear in the params.
     */
    final class NavigationBreadcrumb implements Breadcrumb {

        public final String state;
        public final String screen;

        public final String key = "Navigation";

        public NavigationBreadcrumb(String state, String screen) {
            ParamChecks.checkParameter(state, "state");
            ParamChecks.checkParameter(screen, "screen");
            this.state = state;
            this.screen = screen;
        }

        @Override
        public final Map<String, String> getParams() {
            return MapUtils.mapOf(
                Pairs.of("State", this.state),
                Pairs.of("Screen", this.screen)
            );
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    /**
     * Only the request is checked in the constructor; adType may be null, and then only the
     * "Request" entry is reported.
     */
    final class NetworkApiBreadcrumb implements Breadcrumb {

        public final String request;
        public final AdType adType;

        public final String key = "Network API";

        public NetworkApiBreadcrumb(AdType adType, String request) {
            ParamChecks.checkParameter(request, "request");
            this.request = request;
            this.adType = adType;
        }

        @Override
        public final Map<String, String> getParams() {
            // Uses a builder because the entry count varies: one entry without an ad type, two
            // with it.
            Map map = MapBuilders.newBuilder();
            map.put("Request", this.request);
            AdType adType = this.adType;
            if (adType != null) {
                map.put("Ad type", adType.getDisplayName());
            }
            return MapBuilders.build(map);
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    /**
     * Unlike the other breadcrumbs, the key comes from the caller, so this one class serves any
     * event category; the message is optional.
     */
    final class EventBreadcrumb implements Breadcrumb {

        public final String key;
        public final String event;
        public final String message;

        public EventBreadcrumb(String key, String event, String message) {
            ParamChecks.checkParameter(key, "key");
            ParamChecks.checkParameter(event, "event");
            this.key = key;
            this.event = event;
            this.message = message;
        }

        @Override
        public final Map<String, String> getParams() {
            Map map = MapBuilders.newBuilder();
            map.put("Event", this.event);
            String str = this.message;
            // A null message leaves the map with the single "Event" entry.
            if (str != null) {
                map.put("Message", str);
            }
            return MapBuilders.build(map);
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    /**
     * Event and ad type are required and always reported. The two-argument constructor passes a
     * null ad object, which drops the "Ad network" entry.
     */
    final class MediationBreadcrumb implements Breadcrumb {

        public final String event;
        public final AdType adType;
        public final AdObject<?, ?, ?, ?> adObject;

        public final String key;

        public MediationBreadcrumb(String event, AdType adType) {
            this(event, adType, null);
        }

        public MediationBreadcrumb(String event, AdType adType, AdObject<?, ?, ?, ?> adObject) {
            ParamChecks.checkParameter(event, "event");
            ParamChecks.checkParameter(adType, "adType");
            this.event = event;
            this.adType = adType;
            this.adObject = adObject;

            this.key = "Mediation Core";
        }

        @Override
        public final Map<String, String> getParams() {
            Map map = MapBuilders.newBuilder();
            map.put("Event", this.event);
            map.put("Ad type", this.adType.getDisplayName());
            AdObject<?, ?, ?, ?> adObject = this.adObject;
            // The network entry needs three links to be present: the ad object, its network and
            // the network's name. A null at any step just omits the entry.
            if (adObject != null) {
                AdNetwork adNetwork = adObject.adNetwork;
                if (!(adNetwork == null)) {
                    String tag = adNetwork.getName();
                    if (tag != null) {
                        map.put("Ad network", tag);
                    }
                }
            }
            return MapBuilders.build(map);
        }

        @Override
        public final String getKey() {
            return this.key;
        }
    }
}

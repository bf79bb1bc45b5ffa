package unnamed;

/**
 * Event and parameter names for the analytics log.
 */
public class AnalyticsKeys {
    public static final String eventRewarded = "rewarded";
    public static final String paramAction = "action";
    public static final String paramLabel = "label";
    public static final String paramValue = "value";
}

/*
 * Names for analytics events and parameters. Several pairs share a value, such as paramAction and
 * PARAM_ACTION ("action") or EVENT_SELECT_PACK and EVENT_SELECT_CONTENT ("select_content"), so
 * events logged under either name look the same.
 */
package unnamed;

/**
 * Event and parameter names for the analytics log.
 */
public class AnalyticsKeys {
    public static final String eventRewarded = "rewarded";
    public static final String paramAction = "action";
    public static final String paramLabel = "label";
    public static final String paramValue = "value";
    /**
     * LicenseChecker.reportStatus logs the licence check under this event, with PARAM_ACTION and
     * PARAM_ITEM_ID.
     */
    public static final String EVENT_ACTION = "user_action";
    public static final String EVENT_SCREEN_VIEW = "screen_view";
    public static final String EVENT_SELECT_CONTENT = "select_content";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_CONTENT_TYPE = "content_type";
    public static final String PARAM_ITEM_ID = "item_id";
    public static final String PARAM_ITEM_NAME = "item_name";
    public static final String PARAM_SCREEN_NAME = "screen_name";
    // The pack screen's (the analytics' standard names)
    public static final String EVENT_SELECT_PACK = "select_content";
    public static final String EVENT_VIEW_ITEM = "view_item";
    /**
     * Holds "content_type", the same value as PARAM_CONTENT_TYPE.
     */
    public static final String KEY_ACTION = "content_type";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_ITEM_NAME = "item_name";
    public static final String KEY_ITEM_CATEGORY = "item_category";
}

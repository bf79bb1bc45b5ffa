package com.lansavan.ads.core;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.lansavan.ads.core.rewarded.RewardedEventsListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Cache;
import okhttp3.Request;
import okhttp3.OkHttpClient;

/**
 * Base class to manage the Ad views.
 */
public class AdManagerBase {

    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = AdManagerBase.class.getSimpleName();

    /**
     * Banner Ad View not tied to location in code
     */
    public static final int AD_TYPE_BANNER = 1;
    /**
     * Interstitial Ad
     */
    public static final int AD_TYPE_INTERSTITIAL = 2;
    /**
     * Rewarded Interstitial Ad
     */
    public static final int AD_TYPE_REWARDED = 3;
    /**
     * Native Ad
     */
    public static final int AD_TYPE_NATIVE = 4;
    /**
     * Banner Ad View that is tied to location in code
     */
    public static final int AD_TYPE_MREC = 5;

    /**
     * Subfolder of the app cache directory that holds the HTTP response cache.
     */
    private static final String CACHE_FOLDER = "http-cache";
    /**
     * Size limit of the HTTP cache in bytes: 307200 = 300 * 1024, so 300 KiB.
     */
    private static final int CACHE_SIZE = 307200;
    /**
     * Freshness interval in seconds used outside debug mode: 900 s = 15 min. setDebugMode(true)
     * replaces it with 0.
     */
    private static final int DEFAULT_CACHE_FRESH_INTERVAL = 900;

    /**
     * Overall development environment switcher
     */
    private static boolean debugMode = false;
    /**
     * Indicates that developer wants to test a specific ad network
     */
    private static boolean testMode;
    /**
     * Determines the cache its saved depending on the environment
     */
    protected static int CACHE_FRESH_INTERVAL = 15 * 60;// 15 min by default

    //The reference to the Activity context of the application
    private static WeakReference<Context> mContext;
    //A list of Ad networks
    private static ArrayMap<String, AdViewAdapter> networkAdapters;
    //A list of actve Ad networks, received from server
    private static AdViewAdapterQueueManager networkAdaptersActive;
    //A list of active Ad placements, received from server
    private static ArrayMap<String, AdPlacement> placements;

    /**
     * Built once in preInit and reused for every config request, so all requests share one cache.
     */
    private static OkHttpClient okHttpClient;

    /**
     * False from the start of initialize() until the config callback succeeds. While false,
     * onCreate() is deferred through pendingCreate.
     */
    private static boolean requestLoaded = false;
    private static String applicationID;
    private static String adsURL;
    private static String baseResponse;
    private static String country;

    private static boolean isInitialized;
    private static boolean preInitialized;

    /**
     * Indicates which Ad network is tested
     */
    protected static String testedAdapter;
    protected static String testedAdapterName;

    /**
     * Lifecycle and cache calls made before initialization are replayed in call order by
     * checkNetworksInitialized(). A copy-on-write list lets that loop iterate over a snapshot
     * while it runs.
     */
    private static final List<Runnable> pendingOperations = new CopyOnWriteArrayList<>();
    /**
     * Only the latest show() made before initialization is kept. It is replayed from onResume()
     * once initialized, then dropped.
     */
    private static Runnable pendingShow;
    /**
     * Only the latest onCreate() made before the config loads is kept. It runs at the end of a
     * successful config callback.
     */
    private static Runnable pendingCreate;

    private static RewardedEventsListener rewardedEventsListener;

    /**
     * Adapters are keyed by network name, so adding a second adapter with the same name replaces
     * the first. Adapters added before preInit are only logged, not stored.
     */
    public static void addNetworkAdapter(AdViewAdapter adapter) {
        if (networkAdapters != null)
            networkAdapters.put(adapter.getNetworkName(), adapter);
        else
            Log.e(TAG, "Error adding network adapter " + adapter.getNetworkName() + ": networkAdapters is null!");
    }

    /**
     * Returns the already registered placement if there is one. A new placement is stored only
     * when its name splits into a valid type and id; otherwise this returns null.
     */
    private static AdPlacement addPlacement(@NonNull String plc) {
        AdPlacement result = getPlacement(plc);
        if (result == null) {
            result = new AdPlacement(plc);
            if (result.split())
                placements.put(plc, result);
            else {
                Log.e(TAG, "Error adding placement: splitting failed");
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns true only when the call went to the adapters. Before initialization the call is
     * queued and this returns false.
     */
    public static boolean cache(@Nullable final Activity activity, final int adFormat) {
        if (checkNotInitialized("caching ads"))
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    cache(activity, adFormat);
                }
            });
        else {
            Log.d(TAG, "cache()");

            if (networkAdaptersActive != null) {
                AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
                if (adapterBase != null)
                    adapterBase.onCache(activity, adFormat);
            }
            return true;
        }
        return false;
    }

    /**
     * Called from inside the network adapter when the first network is successfully initialized.
     * Other adapters are activated as soon as the first in the queue fails to load ad.
     * If there's no active ad networks, adapter must call this function itself.
     */
    public static void checkNetworksInitialized() {
        // Waits until the active queue reports it is initialized; otherwise nothing is flushed.
        // Pending operations run after the initialized flag is set, so each replayed call goes
        // straight to the adapters instead of being queued again.
        if (networkAdaptersActive.checkInitialized()) {
            if (!isInitialized())
                setInitialized(true);

            for (Runnable r : pendingOperations)
                if (r != null)
                    r.run();
            pendingOperations.clear();
        }
    }

    private static boolean checkNotInitialized(@Nullable String message) {
        return checkNotInitialized(message, true);
    }

    /**
     * Returns true while not initialized. The adding flag only changes the log wording; callers
     * decide whether to queue.
     */
    private static boolean checkNotInitialized(@Nullable String message, boolean adding) {
        if (isInitialized())
            return false;

        Log.d(TAG, message + (adding ? " call pending" : " warning") + ": SDK is not initialized");
        return true;
    }

    public static void destroy(@Nullable final Activity activity) {
        // Only logs a warning; destroy always proceeds, whether or not the manager is initialized.
        checkNotInitialized("destroy()", false);

        // Queued calls are dropped so they cannot run against adapters that are about to be
        // destroyed.
        pendingOperations.clear();

        // The first active adapter gets onDestroy here and gets it again in the loop below if it
        // is also registered in networkAdapters.
        if (networkAdaptersActive != null) {
            AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
            if (adapterBase != null)
                adapterBase.onDestroy(activity);
            networkAdaptersActive.destroy();
        }
        if (networkAdapters != null) {
            for (AdViewAdapter adapterBase : networkAdapters.values())
                adapterBase.onDestroy(activity);
            networkAdapters.clear();
        }

        // Both flags are reset, so a later initialize() rebuilds the HTTP client state and reloads
        // the config.
        setInitialized(false);
        preInitialized = false;
    }

    @Nullable
    public static String getApplicationID() {
        return applicationID;
    }

    public static Context getContext() {
        if (mContext == null)
            return null;
        else
            return mContext.get();
    }

    public static AdViewAdapter getNetworkAdapter(final String name) {
        if (networkAdapters != null)
            return networkAdapters.get(name);
        else
            return null;
    }

    public static int getNetworkAdaptersCount() {
        if (networkAdapters != null)
            return networkAdapters.size();
        else
            return 0;
    }

    /**
     * The PLC is retrieved after a successful initialization.
     */
    @Nullable
    public static AdPlacement getPlacement(@NonNull String plc) {
        // The placements map is made on demand so it exists even if this is called before
        // initialize(), which has the context that preInit needs.
        if (!preInitialized)
            preInitNoContext();

        if (placements.containsKey(plc))
            return placements.get(plc);
        else
            return null;
    }

    public static RewardedEventsListener getRewardedEventsListener() {
        return rewardedEventsListener;
    }

    /**
     * Initialization of the Ad Manager. Loading of the basic parameters, providers settings, ads.
     *
     * @param context The context of the application.
     */
    public static void initialize(final Context context) {
        initialize(context, getApplicationID());
    }

    /**
     * Initialization of the Ad Manager. Loading of the basic parameters, providers settings, ads.
     *
     * @param context The context of the application.
     *                Queries adsURL via OKHTTP and analyzes the JSON response.
     *                baseResponse is used if adsURL is unavailable.
     */
    public static void initialize(final Context context, final String appID) {

        // On television devices the manager does nothing unless test mode is on.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (!(isTestMode()) && (uiModeManager != null)
                && (Configuration.UI_MODE_TYPE_TELEVISION == uiModeManager.getCurrentModeType())) {
            Log.w(TAG, "AdManager is disabled for Android TV");
            return;
        }

        if (!preInitialized)
            preInit(context);
        setApplicationID(appID);

        // Reset before loading so onCreate() calls made during the request are deferred until it
        // finishes.
        requestLoaded = false;
        loadRequest(new EventListener() {
            @Override
            public void onEvent(boolean result) {

                if (!result) {
                    Log.e(TAG, "Initialization failed: not all requests are loaded");
                    return;
                }

                // Only the head of the active queue is initialized here. The other adapters are
                // activated when an earlier one fails to load an ad.
                final AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
                // Adapters are initialized on the UI thread when an Activity is available, because
                // this callback may run on the HTTP worker thread.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapterBase != null)
                                adapterBase.onInit(context);
                        }
                    });
                } else {
                    Log.w(TAG, "Context in not an Activity. Ads adapters usually needs an activity context to initialize in the UI thread");
                    if (adapterBase != null)
                        adapterBase.onInit(context);
                }

                // Set only after onInit has been called or posted, so a replayed onCreate reaches
                // an adapter that has already started initializing. With an Activity both run on
                // its UI thread, after onInit, as onCreate() calls do.
                Runnable loaded = new Runnable() {
                    @Override
                    public void run() {
                        requestLoaded = true;
                        if (pendingCreate != null)
                            pendingCreate.run();
                    }
                };
                if (context instanceof Activity)
                    ((Activity) context).runOnUiThread(loaded);
                else
                    loaded.run();
            }
        }, appID);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Method is called from the initial initialization of the Ad Manager.
     * Loading the basic configuration of the Ad Manager from the server.
     */
    public static void loadRequest(@NonNull final EventListener listener, final String appId) {
        // Test mode never contacts the server; the bundled baseResponse is parsed instead.
        if (isTestMode()) {
            tryParseRequest(baseResponse, listener);
            return;
        }
        // Without a URL the listener is never called, so the manager stays uninitialized.
        if (adsURL == null) {
            Log.e(TAG, "Ads URL was not set! Call setAdsURL(String) before AdManager initialization");
            return;
        }
        // The query carries the app id and the lowercase device country, for example
        // "?app=123&c=us".
        Request request = new Request.Builder()
                .url(adsURL + "?app=" + appId + "&c=" + country)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null) {
                    Log.e(TAG, "Failure on loading request: " + e.getMessage());
                    e.printStackTrace();
                }
                // Any network failure falls back to the bundled baseResponse.
                tryParseRequest(baseResponse, listener);
            }

            @Override
            @SuppressWarnings("ConstantConditions")
            public void onResponse(Call call, Response response) {

                if (response.networkResponse() != null)
                    Log.i(TAG, "network response with code " + response.code());
                if (response.cacheResponse() != null)
                    Log.i(TAG, "cached response with code " + response.code());

                // The body is closed by try-with-resources, and the response is closed again in
                // finally on every path.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful() || responseBody == null) {
                        Log.e(TAG, "Response error when loading request: " + response);
                        tryParseRequest(baseResponse, listener);
                    } else {
                        // If the body cannot be read, the bundled baseResponse is parsed instead.
                        String textResponse = null;
                        try {
                            textResponse = responseBody.string();
                        } catch (Exception e) {
                            e.printStackTrace();
                            textResponse = baseResponse;
                        }
                        tryParseRequest(textResponse, listener);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns the first active adapter's answer. It returns false when there is no adapter or the
     * call was queued.
     */
    public static boolean onBackPressed(@Nullable final Activity activity) {
        if (checkNotInitialized("onBackPressed()"))
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onBackPressed(activity);
                }
            });
        else {
            Log.d(TAG, "onBackPressed()");

            //Start from the first active network
            AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
            if (adapterBase != null)
                return adapterBase.onBackPressed(activity);
        }
        return false;
    }

    /**
     * Called when a activity is created.Ensure that the ads are loaded to init the mobile ad.
     *
     * @param activity The activity of the application.
     */
    public static void onCreate(@Nullable final Activity activity) {
        // This waits for the config request, not for full initialization, so it uses pendingCreate
        // instead of pendingOperations.
        if (!requestLoaded) {
            pendingCreate = new Runnable() {
                @Override
                public void run() {
                    onCreate(activity);
                }
            };
            return;
        }

        Log.d(TAG, "onCreate()");
        //Start from the first active network
        AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
        if (adapterBase != null)
            adapterBase.onCreate(activity);
    }

    /**
     * Called when a activity is paused.Ensure that mobile ad also paused.
     *
     * @param activity The activity of the application.
     */
    public static void onPause(@Nullable final Activity activity) {
        if (checkNotInitialized("onPause()"))
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onPause(activity);
                }
            });
        else {
            Log.d(TAG, "onPause()");

            AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
            if (adapterBase != null)
                adapterBase.onPause(activity);
        }
    }

    /**
     * Called when a activity is opened.
     *
     * @param activity The activity of the application.
     */
    public static void onRestart(@Nullable final Activity activity) {
        if (checkNotInitialized("onRestart()"))
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onRestart(activity);
                }
            });
        else {
            Log.d(TAG, "onRestart()");

            AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
            if (adapterBase != null)
                adapterBase.onRestart(activity);
        }
    }

    /**
     * Called when user returns to a activity.Ensure that mobile ad also resumed.
     *
     * @param activity The activity of the application.
     */
    public static void onResume(@Nullable final Activity activity) {
        if (checkNotInitialized("onResume()"))
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onResume(activity);
                }
            });
        else {
            Log.d(TAG, "onResume()");

            AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
            if (adapterBase != null)
                adapterBase.onResume(activity);
            // A show() deferred before initialization is replayed here, after the adapter has
            // resumed.
            if (pendingShow != null) {
                pendingShow.run();
                pendingShow = null;
            }
        }
    }

    /**
     * Called when a activity is started.
     *
     * @param activity The activity of the application.
     */
    public static void onStart(@Nullable final Activity activity) {
        if (checkNotInitialized("onStart()"))
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onStart(activity);
                }
            });
        else {
            Log.d(TAG, "onStart()");

            AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
            if (adapterBase != null)
                adapterBase.onStart(activity);
        }
    }

    /**
     * Called when a activity is stopped.
     *
     * @param activity The activity of the application.
     */
    public static void onStop(@Nullable final Activity activity) {
        if (checkNotInitialized("onStop()"))
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onStop(activity);
                }
            });
        else {
            Log.d(TAG, "onStop()");

            AdViewAdapter adapterBase = networkAdaptersActive.getFirst();
            if (adapterBase != null)
                adapterBase.onStop(activity);
        }
    }

    /**
     * Parse JSON. Filling queues with networks and placements.
     * Mark active networks.
     *
     * @param response   - Response from server in JSON.
     * @param adaptersRef - A list of connected Ad networks
     */
    private static boolean parseRequest(String response, ArrayMap<String, AdViewAdapter> adaptersRef) {

        // The top-level key "app" holds the provider queue. Every other key is a placement name
        // such as "b_1", mapped to that placement's provider queue.
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Parsing response failed: " + e.getMessage());
            return false;
        }
        JSONArray objectNames = json.names(), plcJSON, adProvidersInQueueJSON;
        JSONObject adProviderInfo;
        // The active queue is rebuilt from the response every time, so providers the server no
        // longer lists stop being active.
        networkAdaptersActive.clear();
        try {
            // Create list of placements
            int count = objectNames.length();
            for (int i = 0; i < count; i++) {
                String plc = objectNames.getString(i);
                if (plc.equals("app")) {
                    adProvidersInQueueJSON = json.getJSONArray(plc);
                    int providersCount = adProvidersInQueueJSON.length();
                    for (int j = 0; j < providersCount; j++) {
                        try {
                            adProviderInfo = adProvidersInQueueJSON.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Parsing an object of the providers queue failed: " + e.getMessage());
                            return false;
                        }
                        // Each provider entry is read by its first key, the network name, whose
                        // string value is the network's application id. An optional "testIDs"
                        // entry is a comma-separated list.
                        JSONArray providerName = adProviderInfo.names();
                        if (providerName != null && providerName.length() > 0) {
                            String name = providerName.getString(0);
                            // In test mode, only the tested network's entry is applied.
                            if (isTestMode() ? name.equals(testedAdapterName) : true) {
                                String id = adProviderInfo.getString(name);
                                AdViewAdapter adapter = adaptersRef.get(name);
                                // Names the server lists without a registered adapter are skipped.
                                if (adapter != null) {
                                    adapter.setActive(true);
                                    adapter.setApplicationID(id);
                                    if (adProviderInfo.has("testIDs"))
                                        adapter.setTestIDs(Arrays.asList(adProviderInfo.getString("testIDs").split(",")));
                                    networkAdaptersActive.add(adapter); // Filling the queue of active ad networks received from the server.
                                }
                            }
                        }
                    }
                } else {
                    // Placements with names that cannot be split are skipped without failing the
                    // whole parse.
                    AdPlacement placement = addPlacement(plc);
                    if (placement != null) {
                        try {
                            plcJSON = json.getJSONArray(plc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Parsing ad placement queue failed: " + e.getMessage());
                            return false;
                        }
                        //Don't return if parsing failed - some ads can be used.
                        placement.parseRequest(plcJSON, adaptersRef);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while parsing the request: " + e.getMessage());
            // Any server-side "error" field is logged on both the failure path and the success
            // path.
            processError(json);
            return false;
        }

        processError(json);
        return true;
    }

    /**
     * Create list of available networks.
     * Loading ad HTTP cache settings.
     */
    public static void preInit(Context context) {
        // The flag is set before the work, so repeated or nested calls do nothing.
        if (preInitialized)
            return;
        preInitialized = true;

        preInitNoContext();

        // A weak reference, so holding the context here does not keep an Activity alive.
        mContext = new WeakReference<>(context);

        if (okHttpClient == null) {
            // Create the okHttp client with cache for network communications
            File httpCacheDirectory = new File(context.getCacheDir(), CACHE_FOLDER);
            // The client is built at most once, even if preInit runs again after destroy().
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ForceCacheInterceptor())
                    .addNetworkInterceptor(new CacheInterceptor())
                    .cache(new Cache(httpCacheDirectory, CACHE_SIZE))
                    .build();
        }
    }

    public static void preInitNoContext() {
        // Maps and country are created only once; later calls keep the registered adapters.
        if (networkAdapters == null) {
            networkAdapters = new ArrayMap<>();
            networkAdaptersActive = new AdViewAdapterQueueManager();

            placements = new ArrayMap<>();

            country = Locale.getDefault().getCountry().toLowerCase();
            // An empty locale country is sent to the server as "unknown".
            if (country.length() == 0)
                country = "unknown";
        }
    }

    private static void processError(JSONObject response) {
        if (response.has("error")) {
            String error = response.optString("error");
            Log.e(TAG, "Error " + error);
        }
    }

    public static void setAdsURL(String url) {
        adsURL = url;
    }

    public static void setApplicationID(String id) {
        applicationID = id;
    }

    public static void setBaseResponse(String resp) {
        baseResponse = resp;
    }

    public static void setDebugMode(boolean is) {
        debugMode = is;
        // An interval of 0 in debug mode means cached config responses are not treated as fresh.
        CACHE_FRESH_INTERVAL = is ? 0 : DEFAULT_CACHE_FRESH_INTERVAL;
    }

    private static void setInitialized(boolean isInit) {
        isInitialized = isInit;
    }

    public static void setRewardedEventsListener(RewardedEventsListener rewardedEventsListener) {
        AdManagerBase.rewardedEventsListener = rewardedEventsListener;
    }

    public static boolean show(@Nullable final Activity activity, final String PLC, final AttributeSet attributes, final AdContainer container) {
        if (checkNotInitialized("show()")) {
            pendingShow = new Runnable() {
                @Override
                public void run() {
                    show(activity, PLC, attributes, container);
                }
            };
            return false;
        }
        Log.d(TAG, "show()");

        if (placements != null) {
            final AdPlacement ad = placements.get(PLC);
            if (ad != null && activity != null) {
                // Placement loading always runs on the UI thread of the given activity. Unknown
                // placement names, and calls without an activity, are ignored.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.load(activity, attributes, container);
                    }
                });
            }
        }
        return false;
    }

    public static boolean show(@Nullable final Activity activity, final String PLC) {
        return show(activity, PLC, null, null);
    }

    /**
     * Set the name of the ad network for testing.
     * Works only in debug mode.
     */
    public static void testAdapter(String adapterName) {
        // Calls made outside debug mode are ignored, so test mode can only be enabled after
        // setDebugMode(true).
        if (isDebugMode()) {
            testedAdapter = adapterName;
            testMode = true;
            Log.i(TAG, "Test mode enabled for adapter " +
                    "\"" + adapterName + "\"");
        }
    }

    private static boolean tryParseRequest(String response, @NonNull EventListener listener) {
        boolean result = false;
        // A null response, such as an unset baseResponse or an unreadable body, is reported to the
        // listener as failure.
        if (response != null) {
            try {
                result = parseRequest(response, networkAdapters);
            } catch (Exception e) {
                e.printStackTrace();
                // The listener is always called exactly once, including when parsing throws.
                listener.onEvent(false);
                return false;
            }
        }
        listener.onEvent(result);
        return result;
    }

    /**
     * Receives true only when the config was parsed successfully.
     */
    public interface EventListener {
        void onEvent(boolean result);
    }
}

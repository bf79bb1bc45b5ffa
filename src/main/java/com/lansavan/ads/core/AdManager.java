package com.lansavan.ads.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import dalvik.system.PathClassLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main class for ads initialization and show ads
 */
public final class AdManager extends AdManagerBase {

    /**
     * Called after adapters are loaded and before the base manager is initialized.
     */
    public interface AdaptersAddedCallback {
        void onAdaptersAdded();
    }

    /**
     * Built-in adapter class names, relative to ADAPTERS_PACKAGE_PATH, each mapped to the minimum
     * SDK level it needs.
     */
    public static final Map<String, Integer> BUILTIN_ADAPTERS = new HashMap<String, Integer>() {{
        put("appodeal.core.AppodealAdapter", aboveLollipop);
        put("yandex.YandexAdapter", aboveLollipop);
        put("huawei.HuaweiAdapter", aboveJellyBean);
        put("admob.AdMobAdapter", aboveKitKat);
        put("inmobi.InMobiAdapter", aboveJellyBean);
        put("ogury.OguryAdapter", aboveJellyBean);
        put("mopub.MoPubAdapter", aboveKitKat);
    }};

    private static final int aboveJellyBean = Build.VERSION_CODES.JELLY_BEAN;
    private static final int aboveKitKat = Build.VERSION_CODES.KITKAT;
    private static final int aboveLollipop = Build.VERSION_CODES.LOLLIPOP;
    private static final int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;
    private static final String TAG = "AdManager";
    /**
     * Path to network providers (subsystem adapters)
     */
    public static final String ADAPTERS_PACKAGE_PATH = "com.lansavan.ads.providers";

    /**
     * Adds loader adapters to the list
     *
     * @param context to obtain context class loader
     * @param list           from which adapters will be added
     * @param map            from which adapters will be loaded
     */
    private static void addNetworkAdapters(Context context, List<String> list, Map<String, Integer> map) {
        // Adapters load only when none are registered yet, so repeated initialize calls do not add
        // duplicates. The built-in set always loads first. A caller's map takes precedence over
        // its list, and the list is ignored when a map is given.
        if (getNetworkAdaptersCount() == 0) {
            PathClassLoader pathClassLoader = com.lansavan.ads.core.util.ClassLoader.getPathClassLoader(context);
            loadAdaptersFromMap(pathClassLoader, BUILTIN_ADAPTERS);

            if (map != null) {
                loadAdaptersFromMap(pathClassLoader, map);
            } else {
                if (list != null)
                    for (String adapter : list) {
                        loadAdapter(adapter, pathClassLoader);
                    }
            }
        }
        // This is only logged. Initialization continues even with no adapters.
        if (getNetworkAdaptersCount() == 0)
            Log.e(TAG, "Network adapters absent. Ads will not be shown! Add at least one network adapter");
    }

    /**
     * Initialize ad manager and load adapters.
     * Needs to be called once per application
     *
     * @param context         to obtain application id and initialize subsystems
     * @param applicationId   the application id
     * @param listOfAdapters  list of class names of ad networks adapters that need to be added
     * @param adaptersAddedCb callback that will be called when the adapters are added
     */
    public static void initialize(Context context,
                                  String applicationId,
                                  List<String> listOfAdapters,
                                  final AdaptersAddedCallback adaptersAddedCb
    ) {
        // The order is fixed: pre-init, adapter loading, the callback, then base initialization.
        // The callback therefore runs before AdManagerBase.initialize.
        AdManagerBase.preInit(context);
        addNetworkAdapters(context, listOfAdapters, null);
        if (adaptersAddedCb != null) adaptersAddedCb.onAdaptersAdded();
        AdManagerBase.initialize(context, applicationId);
    }

    /**
     * Initialize ad manager and load adapters.
     * Needs to be called once per application
     *
     * @param context         to obtain application id and initialize subsystems
     * @param applicationId   the application id
     * @param adaptersMap  map of class names of ad networks adapters that need to be added
     * @param adaptersAddedCb callback that will be called when the adapters are added
     */
    public static void initialize(Context context,
                                  String applicationId,
                                  Map<String, Integer> adaptersMap,
                                  final AdaptersAddedCallback adaptersAddedCb
    ) {
        AdManagerBase.preInit(context);
        addNetworkAdapters(context, null, adaptersMap);
        if (adaptersAddedCb != null) adaptersAddedCb.onAdaptersAdded();
        AdManagerBase.initialize(context, applicationId);
    }

    /**
     * Initialize ad manager and load adapters.
     * Needs to be called once per application
     *
     * @param context        to obtain application id and initialize subsystems
     * @param applicationId  the application id
     * @param listOfAdapters list of class names of ad networks adapters that need to be added
     */
    public static void initialize(Context context, String applicationId, List<String> listOfAdapters) {
        initialize(context, applicationId, listOfAdapters, null);
    }

    /**
     * Initialize ad manager and load adapters.
     * Needs to be called once per application
     *
     * @param context         to obtain application id and initialize subsystems
     * @param applicationId   the application id
     * @param adaptersAddedCb callback that will be called when the adapters are added
     */
    public static void initialize(Context context, String applicationId, final AdaptersAddedCallback adaptersAddedCb) {
        initialize(context, applicationId, (List<String>) null, adaptersAddedCb);
    }

    /**
     * Initialize ad manager. Needs to be called once per application
     *
     * @param context       to initialize subsystems
     * @param applicationId the application id
     */
    public static void initialize(Context context, String applicationId) {
        initialize(context, applicationId, (List<String>) null, null);
    }

    /**
     * Initialize ad manager and load adapters.
     * Needs to be called once per application
     *
     * @param context         to obtain application id and initialize subsystems
     * @param adaptersAddedCb callback that will be called when the adapters are added
     */
    public static void initialize(Context context, final AdaptersAddedCallback adaptersAddedCb) {
        initialize(context, AdManagerBase.getApplicationID(), adaptersAddedCb);
    }

    /**
     * Initialize ad manager. Needs to be called once per application
     *
     * @param context     to obtain application id and initialize subsystems
     */
    public static void initialize(Context context) {
        initialize(context, AdManagerBase.getApplicationID(), (List<String>) null, null);
    }

    /**
     * Add network adapters to the main adapters list
     *
     * @param networkAdapterName name of network class to add
     * @param loader class loader used to load
     */
    private static void loadAdapter(@NonNull String networkAdapterName, PathClassLoader loader) {
        com.lansavan.ads.core.util.ClassLoader.LoadClass(networkAdapterName, loader, new com.lansavan.ads.core.util.ClassLoader.Callbacks() {
            @Override
            public void onGettingInstance(Object object) {
                final AdViewAdapter adapter = (AdViewAdapter) object;
                addNetworkAdapter(adapter);
                Log.i(TAG, "> Added adapter " + adapter.getNetworkName());
                if (isTestMode()) {
                    testedAdapterName = adapter.getNetworkName();
                }
            }

            @Override
            public boolean preCondition(@NonNull String className) {
                // In debug and test mode together, only classes whose names contain the tested
                // adapter name are loaded.
                if (isDebugMode() && isTestMode()) {
                    return className.contains(testedAdapter);
                }
                return true;
            }
        });
    }

    /**
     * Keys are prefixed with ADAPTERS_PACKAGE_PATH. A null minimum SDK loads on any version. For
     * example, with 19 on an SDK 21 device the adapter loads.
     */
    private static void loadAdaptersFromMap(PathClassLoader pathClassLoader, Map<String, Integer> networkAdapterNames) {
        for (Map.Entry<String, Integer> className : networkAdapterNames.entrySet()) {
            Integer minSdk = className.getValue();
            if (null == minSdk || ANDROID_SDK_VERSION >= minSdk)
                loadAdapter(ADAPTERS_PACKAGE_PATH + '.' + className.getKey(), pathClassLoader);
        }
    }
}

/*
 * Robolectric tests for the ads manager and the rewarded options. Each test starts the static
 * AdManagerBase from the bundled config or from an inline JSON config and waits until it reports
 * initialised. It then checks where calls made before initialisation end up, how config entries
 * and placement names are read, and how banners are placed in containers and removed from them. It
 * also checks how a rewarded option is unlocked for a day and reverted by its alarm. setUp resets
 * the static manager, and waitFor keeps the main looper running while the config is parsed on
 * another thread.
 */
package com.lansavan.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.inmobi.ads.InMobiBanner;
import com.lansavan.ads.core.rewarded.FullVersionPreference;
import com.lansavan.ads.core.rewarded.RewardedCheckPreference;
import com.lansavan.ads.core.rewarded.RewardedController;
import com.lansavan.ads.core.rewarded.RewardedEventsListener;
import com.lansavan.ads.core.rewarded.RewardedUtils;
import com.lansavan.analogclocksbatterysavewallpaper.IntentsReceiver;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import unnamed.AppContext;
import unnamed.LicenseChecker;
import unnamed.PackRegistry;
import unnamed.PreferenceKeys;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000; the revert alarm is expected at
     * the reward stamp plus this.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The ads layout gives each test a container it can find under R.id.adContainerView.
        activity.setContentView(R.layout.com_lansavan_ads_modal_ads_layout);
        // The manager is static: start each test with no adapters, as a new process does.
        AdManagerBase.destroy(null);
        // Every test begins with the bundled config and ads URL from resources; a test that needs
        // other entries sets its own base response after this.
        AdManagerBase.setBaseResponse(activity.getString(R.string.admanager_base_response));
        AdManagerBase.setAdsURL(activity.getString(R.string.ads_url));
    }

    /**
     * The config request to ads_url fails here, so the bundled config is parsed, and queued calls
     * replayed, on OkHttp's thread while the main looper runs what they post.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds in all, and idles the main
        // looper each round so that what the background thread posts gets run; if the condition
        // never holds, the final assert fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until a view with the given tag appears in the container, checks that it is visible,
     * and returns the text of its first child, which must be a TextView.
     */
    private static String adText(ViewGroup container, String tag) throws InterruptedException {
        waitFor(() -> container.findViewWithTag(tag) != null);
        ViewGroup ad = (ViewGroup) container.findViewWithTag(tag);
        assertEquals(View.VISIBLE, ad.getVisibility());
        return ((TextView) ad.getChildAt(0)).getText().toString();
    }

    @Test
    public void bundledConfigInitialisesEveryAdapterAndReplaysTheQueuedBanner() throws Exception {
        // The app id string selects the bundled config's entry, and the completion callback is a
        // lambda that does nothing.
        AdManager.initialize(activity, activity.getString(R.string.admanager_app_id), () -> { });
        AdManagerBase.onCreate(activity);
        AdManagerBase.onResume(activity);
        AdContainer container = activity.findViewById(R.id.adContainerView);
        // This load is asked for before the config is parsed, so the container stays empty until
        // the queue is replayed.
        container.load();
        // Before initialisation every call waits in the queue.
        assertFalse(AdManagerBase.cache(activity, 3));
        assertEquals(0, container.getChildCount());

        // After initialisation all four networks named in the config report initialised, and the
        // queued load has put a view tagged AdMobView into the container.
        waitFor(AdManagerBase::isInitialized);
        for (String network : Arrays.asList("ADMOB", "APPODEAL", "INMOBI", "YANDEX"))
            assertTrue(network, AdManagerBase.getNetworkAdapter(network).isInitialized());
        assertTrue(adText(container, "AdMobView").startsWith("Ad (AdMob stand-in) admob-banner"));
        // The same cache call that returned false before initialisation now returns true.
        assertTrue(AdManagerBase.cache(activity, 3));
        assertFalse("without an activity nothing is shown", AdManagerBase.show(null, "b_1"));
    }

    @Test
    public void onCreateMadeBeforeTheConfigLoadsReachesTheAdapterOnTheUiThreadAfterItsInit() throws Exception {
        // Kept in a thread-safe list because the manager's work runs partly on OkHttp's thread.
        List<String> calls = new CopyOnWriteArrayList<>();
        // preInit runs before the custom adapter is registered and before the config is set; the
        // TEST adapter records which thread its init and its create run on.
        AdManagerBase.preInit(activity);
        AdManagerBase.addNetworkAdapter(new AdViewAdapter("TEST") {
            @Override public void onInit(Context context) {
                calls.add("init on UI thread: " + (Looper.myLooper() == Looper.getMainLooper()));
                super.onInit(context);
            }
            @Override public void onCreate(Activity a) {
                calls.add("create on UI thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // A minimal config whose app entry gives the TEST network the application id t.
        AdManagerBase.setBaseResponse("{\"app\":[{\"TEST\":\"t\"}]}");
        AdManagerBase.initialize(activity, "app");
        // onCreate is called before the config has been parsed, so the manager has to hold it and
        // deliver it only after onInit.
        AdManagerBase.onCreate(activity);
        waitFor(() -> calls.size() == 2);
        // Both the thread and the order are checked: init comes first, then create, both on the
        // main looper.
        assertEquals(Arrays.asList("init on UI thread: true", "create on UI thread: true"), calls);
    }

    @Test
    public void configEntriesAreReadByTheirFirstKeyAndPlacementsMustBeLetterUnderscoreNumber() throws Exception {
        // Asked before initialize() in a new process (no context, no HTTP client yet), it is not known.
        for (String field : Arrays.asList("mContext", "okHttpClient")) {
            Field f = AdManagerBase.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        assertNull(AdManagerBase.getPlacement("i_9"));
        // Empty entries are skipped.
        AdManagerBase.setBaseResponse("{\"app\":[{},{\"testIDs\":\"T\",\"ADMOB\":\"a\"},{\"YANDEX\":\"y\",\"testIDs\":\"T1,T2\"}],"
                + "\"b_2\":[{},{\"YANDEX\":\"yb\"}],\"b_2_3\":[{\"YANDEX\":\"z\"}],\"q_4\":[{\"YANDEX\":\"z\"}],\"i_x\":[{\"YANDEX\":\"z\"}]}");
        // Each app entry belongs to the network named by its first key. The empty object is
        // skipped. The entry that begins with testIDs activates no network, so ADMOB stays
        // inactive. The entry that begins with YANDEX gives Yandex the id y and its own testIDs.
        AdManager.initialize(activity, "app", () -> { });
        waitFor(AdManagerBase::isInitialized);

        assertFalse(AdManagerBase.getNetworkAdapter("ADMOB").isActive());
        AdViewAdapter yandex = AdManagerBase.getNetworkAdapter("YANDEX");
        assertTrue(yandex.isActive());
        assertEquals("y", yandex.getApplicationID());
        // The comma-separated string T1,T2 is split into a two-item list.
        assertEquals(Arrays.asList("T1", "T2"), yandex.getTestIDs());
        // The b prefix makes a banner placement; the empty first entry is skipped, so Yandex's
        // placement id comes from the second entry, yb.
        AdPlacement banner = AdManagerBase.getPlacement("b_2");
        assertEquals(AdPlacement.TYPE_BANNER, banner.getType());
        assertEquals("yb", yandex.getPlacementID(banner));
        // None of these three names is registered: b_2_3 has a second underscore, q_4 uses a
        // letter the manager does not accept, and i_x has no number.
        for (String bad : Arrays.asList("b_2_3", "q_4", "i_x"))
            assertNull(bad, AdManagerBase.getPlacement(bad));
    }

    /** A rewarded option of the lite version, as the settings screen sets it up. */
    private RewardedCheckPreference rewardedOption() {
        // Builds the option the way an inflated preference would be built, with its key attribute
        // set to the EFFECT key.
        RewardedCheckPreference pref = new RewardedCheckPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, PreferenceKeys.EFFECT).build());
        // Sets the option up as a rewarded option of the lite build; the later tests show that it
        // starts locked and schedules its revert through an alarm.
        FullVersionPreference.processFullRewarded(pref, RewardedCheckPreference.class, null, null, IntentsReceiver.class, false);
        return pref;
    }

    @Test
    public void watchedRewardedAdUnlocksTheOptionAndItsAlarmRevertsIt() throws Exception {
        RewardedCheckPreference pref = rewardedOption();
        AdManager.initialize(activity, activity.getString(R.string.admanager_app_id), () -> { });
        AdManagerBase.onCreate(activity);
        waitFor(AdManagerBase::isInitialized);
        // What the app's rewarded listener does with the reward.
        AdManagerBase.setRewardedEventsListener(new RewardedEventsListener() {
            public void onRewardGranted() { pref.unlockTemporary(); }
            public void onLoadingFinished(boolean isLoaded, AdPlacement placement) { }
            public void onError(String textError) { }
            public void onClosed() { }
        });
        // Showing the rewarded placement grants the reward, which the listener above turns into a
        // temporary unlock; once the main looper has run, the option is no longer locked.
        AdManagerBase.show(activity, activity.getString(R.string.admanager_rewarded_placement_id));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.getController().updateTemporaryLocked());

        // With the effect stored as on, creating the licence checker loads it into PackRegistry;
        // firing the next scheduled alarm then removes the key and turns the effect off.
        AppContext.prefs().putBoolean(PreferenceKeys.EFFECT, true);
        LicenseChecker.createInstance(activity);
        assertTrue(PackRegistry.effectEnabled);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppContext.prefs().prefs.contains(PreferenceKeys.EFFECT));
        assertFalse(PackRegistry.effectEnabled);
    }

    @Test
    public void rewardedOptionIsLockedUntilARewardAndRevertsADayLater() {
        // The reward stamp is read from the default shared preferences, not from the Settings
        // store.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        RewardedCheckPreference pref = rewardedOption();
        RewardedController controller = pref.getController();
        // updateTemporaryLocked returns true while the option is locked and has no reward;
        // clearing the lock flag makes it return false even without a reward.
        assertTrue(controller.updateTemporaryLocked());
        controller.setLocked(false);
        assertFalse("the full version unlocks it", controller.updateTemporaryLocked());
        controller.setLocked(true);

        // Stores the current time as a string under the key plus St and schedules an alarm one day
        // later; for example, a stamp of 1,000 gives a trigger time of 86,401,000.
        pref.unlockTemporary();
        String key = PreferenceKeys.EFFECT;
        long stamp = Long.parseLong(prefs.getString(key + "St", null));
        assertFalse(controller.updateTemporaryLocked());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(stamp + DAY, alarm.triggerAtTime);
        // The alarm's pending intent carries the revert action and the key of the preference to
        // revert.
        Intent revert = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RewardedUtils.ACTION_REVERT_REWARDED, revert.getAction());
        assertEquals(key, revert.getStringExtra(RewardedUtils.EXTRA_PREFERENCE_NAME));

        // Within the day the alarm is set again; after it, or with the clock turned back, it reverts.
        assertFalse(RewardedController.processReverting(activity, prefs, key, stamp + 1000, 7, IntentsReceiver.class));
        assertEquals(stamp + DAY, alarms.getNextScheduledAlarm().triggerAtTime);
        // Once now is past stamp + DAY, processReverting returns true and drops the St stamp.
        assertTrue(RewardedController.processReverting(activity, prefs, key, stamp + DAY + 1, 7, IntentsReceiver.class));
        assertFalse(prefs.contains(key + "St"));
        // With the stamp gone there is nothing to revert, so false comes back.
        assertFalse(RewardedController.processReverting(activity, prefs, key, stamp, 7, IntentsReceiver.class));
        prefs.edit().putString(key + "St", String.valueOf(stamp)).apply();
        // A stamp later than now, as when the clock has been turned back, also reverts: now =
        // stamp - 1 gives true.
        assertTrue(RewardedController.processReverting(activity, prefs, key, stamp - 1, 7, IntentsReceiver.class));
    }

    @Test
    public void rewardedOptionMadeInCodeKeepsItsKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // With the one-argument constructor the key has to be set by hand before
        // processFullRewarded.
        RewardedCheckPreference pref = new RewardedCheckPreference(activity);
        pref.setKey(PreferenceKeys.EFFECT);
        FullVersionPreference.processFullRewarded(pref, RewardedCheckPreference.class, null, null, IntentsReceiver.class, false);
        pref.unlockTemporary();
        assertTrue(prefs.contains(PreferenceKeys.EFFECT + "St"));
        // Building the row view must leave the key unchanged.
        pref.getView(null, new FrameLayout(activity));
        assertEquals(PreferenceKeys.EFFECT, pref.getKey());
    }

    @Test
    public void rewardedOptionRowTakesItsBackgroundFromAColourResource() {
        // The backgroundColor attribute names a colour resource instead of a literal colour.
        RewardedCheckPreference pref = new RewardedCheckPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, PreferenceKeys.EFFECT)
                .addAttribute(R.attr.backgroundColor, "@color/com_lansavan_ads_full_version_summary_text_color").build());
        View row = pref.getView(null, new FrameLayout(activity));
        // The row's background must be a ColorDrawable holding that resource's colour, 0xFF4E342E.
        assertEquals(0xFF4E342E, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void bannersOfOneNetworkInTwoContainersKeepToTheirOwn() throws Exception {
        // Each network has one banner (b_) placement and one MREC (m_) placement; 1001 and 1003
        // are the InMobi placement ids that the views later show.
        AdManagerBase.setBaseResponse("{\"app\":[{\"INMOBI\":\"i\"},{\"YANDEX\":\"y\"}],\"b_1\":[{\"INMOBI\":\"1001\"}],"
                + "\"m_1\":[{\"INMOBI\":\"1003\"}],\"b_2\":[{\"YANDEX\":\"yb\"}],\"m_2\":[{\"YANDEX\":\"ym\"}]}");
        AdManager.initialize(activity, "app", () -> { });
        waitFor(AdManagerBase::isInitialized);
        AdContainer bannerBox = new AdContainer(activity, null), mrecBox = new AdContainer(activity, null);
        boolean[] destroyed = {false};
        // An InMobi banner placed in the banner container beforehand, tagged the way the adapter
        // tags its views, whose destroy records that it was called.
        InMobiBanner banner = new InMobiBanner(activity, 1001) {
            @Override public void destroy() { destroyed[0] = true; super.destroy(); }
        };
        banner.setTag("InMobiView");
        bannerBox.addView(banner);

        // A second load into the same container reloads its banner; an MREC elsewhere replaces it.
        AdManagerBase.show(activity, "b_1", null, bannerBox);
        AdManagerBase.show(activity, "b_1", null, bannerBox);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing b_1 twice in the same container reuses the banner already there: it is not
        // destroyed and it shows placement 1001.
        assertFalse(destroyed[0]);
        assertEquals("Ad (InMobi stand-in) 1001", ((TextView) banner.getChildAt(0)).getText());
        AdManagerBase.show(activity, "m_1", null, mrecBox);
        assertEquals("Ad (InMobi stand-in) 1003", adText(mrecBox, "InMobiView"));
        // Loading the MREC into another container destroyed the earlier banner and took it out of
        // its container.
        assertTrue(destroyed[0]);
        assertNull(bannerBox.findViewWithTag("InMobiView"));

        // A failed load hides its own banner, not the one loaded after it.
        BannerAdEventListener[] firstListener = {null};
        // Captures the event listener the adapter attaches to this Yandex view, so the test can
        // fail its load by hand later.
        BannerAdView first = new BannerAdView(activity) {
            @Override public void setBannerAdEventListener(BannerAdEventListener listener) {
                firstListener[0] = listener;
                super.setBannerAdEventListener(listener);
            }
        };
        first.setTag("YandexView");
        bannerBox.addView(first);
        AdManagerBase.show(activity, "b_2", null, bannerBox);
        AdManagerBase.show(activity, "m_2", null, mrecBox);
        assertEquals("Ad (Yandex stand-in) ym", adText(mrecBox, "YandexView"));
        // The failure reaches only the first view's listener, so only that view is set to GONE
        // while the MREC stays visible.
        firstListener[0].onAdFailedToLoad(new AdRequestError(3, "no fill"));
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, mrecBox.findViewWithTag("YandexView").getVisibility());
    }

    @Test
    public void bottomSheetLoadsTheAdOfItsContainer() throws Exception {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // The sheet is created and shown for placement b_1; once the main looper has run, its
        // container holds the AdMob view.
        BottomSheetAdsFragment sheet = (BottomSheetAdsFragment) BottomSheetAdsFragment.newInstance(host.getSupportFragmentManager(), "b_1");
        sheet.show(host.getSupportFragmentManager(), "b_1");
        shadowOf(Looper.getMainLooper()).idle();
        AdContainer container = sheet.getAdContainer();
        assertNotNull(container);
        assertTrue(adText(container, "AdMobView").startsWith("Ad (AdMob stand-in)"));

        // Touches are held back a moment after the load; closing the sheet destroys its container.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // onInterceptTouchEvent returns true while touches are held back, and false once closing
        // the sheet has destroyed the container.
        assertTrue(container.onInterceptTouchEvent(down));
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(container.onInterceptTouchEvent(down));
    }
}

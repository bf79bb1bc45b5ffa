package com.lansavan.ads.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.List;

/**
 * Base of a chain of ad network adapters. Each lifecycle call is passed to the general next
 * adapter, while loading walks a separate chain kept per placement.
 */
public abstract class AdViewAdapter{
    protected String TAG;
    private AdViewAdapter next;
    private ArrayMap<String, AdViewAdapter> nextPlacementAdapters;
    private ArrayMap<String, String> placementIds;

    private String networkName;
    private String appID;
    private boolean active;
    private boolean initialized;

    private List<String> testIDs;
    private List<String> testUmp;

    /**
     * Sets up the maps and resets flags. Both constructors run it, so calling it again later drops
     * every registered placement and per-placement link.
     */
    public void creation(){
        TAG = getClass().getSimpleName();
        placementIds = new ArrayMap<>();
        nextPlacementAdapters = new ArrayMap<>();
        active = false;
        initialized = false;
    }

    public AdViewAdapter(){
        creation();
    }

    /**
     * The name is set before creation(), which leaves networkName untouched, so the name survives.
     */
    public AdViewAdapter(String name){
        setNetworkName(name);
        creation();
    }

    /**
     * The base does nothing itself and only forwards to the general next adapter. Subclasses that
     * override without calling super stop the chain at themselves.
     */
    public void onCreate(final Activity activity) {
        // if current adapter successfully create the ad ;
        // else invoke next AdAdapter onCreate

        final AdViewAdapter adapter = getNext();

        if(adapter != null){
            adapter.onCreate(activity);
        }
    }

    /**
     * Marks this adapter initialized, which may trigger the manager's all-networks check, before
     * starting the next adapter.
     */
    public void onInit(Context context) {
        setInitialized(true);
        initializeNext(context);
    }

    public void initializeNext(Context context){
        final AdViewAdapter adapter = getNext();

        if(adapter != null){
            adapter.onInit(context);
        }
    }

    public void onLoad(Activity activity, final AdPlacement placement) {
        loadNext(activity, placement);
    }

    /**
     * Uses the per-placement chain, not the general next link, so an adapter missing from a
     * placement's queue ends the load there. placement must be non-null.
     */
    public void loadNext(Activity activity, final AdPlacement placement){
        final AdViewAdapter adapter = getNext(placement.getPlacement());

        if(adapter != null){
            adapter.onLoad(activity, placement);
        }
    }

    /**
     * Does nothing when the placement has no container.
     */
    public void onAdContainerInteract(@NonNull AdPlacement adPlacement, int mode){
        AdContainer adContainer = adPlacement.getAdContainer();

        if(adContainer != null){
            adContainer.onInteract(mode);
        }
    }

    public void onCache(final Activity activity, int adFormat){
        final AdViewAdapter adapter = getNext();

        if(adapter != null){
            adapter.onCache(activity, adFormat);
        }
    }

    /**
     * Returns the first answer found down the chain, or false when no adapter handles it.
     */
    public boolean onBackPressed(Activity activity){
        AdViewAdapter adapter = getNext();
        if(adapter != null)
            return adapter.onBackPressed(activity);
        return false;
    }

    public void onPause(Activity activity){
        AdViewAdapter adapter = getNext();
        if(adapter != null)
            adapter.onPause(activity);
    }

    public void onResume(Activity activity){
        AdViewAdapter adapter = getNext();
        if(adapter != null)
            adapter.onResume(activity);
    }

    /**
     * Clears this adapter's placement ids and per-placement links before passing on, so after
     * destroy every getPlacementID and getNext(placement) call returns null until they are
     * registered again.
     */
    public void onDestroy(Activity activity){
        AdViewAdapter adapter;

        placementIds.clear();
        nextPlacementAdapters.clear();

        adapter = getNext();
        if(adapter != null)
            adapter.onDestroy(activity);
    }

    public void onRestart(Activity activity){
        AdViewAdapter adapter = getNext();
        if(adapter != null)
            adapter.onRestart(activity);
    }

    public void onStart(Activity activity){
        AdViewAdapter adapter = getNext();
        if(adapter != null)
            adapter.onStart(activity);
    }

    public void onStop(Activity activity){
        AdViewAdapter adapter = getNext();
        if(adapter != null)
            adapter.onStop(activity);
    }

    /**
     * Returns a reference to the AdViewAdapter of the next ad network
     *
     * If this instance of the AdViewAdapter fails, next will be
     * used by the process itself.
     * @return next AdViewAdapter instance.
     */
    public AdViewAdapter getNext() {
        return this.next;
    }

    public AdViewAdapter getNext(String placement){
        return nextPlacementAdapters.get(placement);
    }

    /**
     * Sets next AdViewAdapter
     * @param next AdViewAdapter
     */
    public void setNext(AdViewAdapter next) {
        this.next = next;
    }

    /**
     * A null placement sets the general chain link, and any other value sets the link for that
     * placement only. A null next ends that chain at this adapter.
     */
    public void setNext(String placement, AdViewAdapter next){
        if(placement == null){
            setNext(next);
        }else{
            nextPlacementAdapters.put(placement, next);
        }
    }

    /**
     * Returns the placements that are registered to the AdAdapter
     * @return the AdAdapter ArrayMap
     */
    public ArrayMap<String, String> getPlacements(){
        return placementIds;
    }

    /**
     * Sets placement id for specific placement
     * @param placement
     * @param id
     */
    public void setPlacementID(String placement, String id){
        placementIds.put(placement, id);
    }

    /**
     * Gets the appropriate PlacementID according to the AdPlacement parameter to work with.
     * If the debug mode is on it will return a test ad id
     * if not it will return the applicable placement id that has been registered or null of the AdPlacement not registered.
     * @param pl - AdPlacement
     * @return placement id
     */
    public String getPlacementID(AdPlacement pl){
        return getPlacementID(pl, null);
    }

    /**
     * The test id is used only when debug mode is on and testId is non-null. Otherwise the id
     * comes from the registered placement, or is null if none was registered.
     */
    public String getPlacementID(AdPlacement pl, String testId){
        String id;

        if(AdManagerBase.isDebugMode() && testId != null){
            id = testId;
        } else {
            id = placementIds.get(pl.getPlacement());
        }

        return id;
    }

    /**
     * Gets the ad network name if this AdViewAdapter instance
     * @return ad network name
     */
    public final String getNetworkName(){
        return this.networkName;
    }

    /**
     * Sets the ad network name for this instance.
     * @param name ad network name
     */
    public void setNetworkName(String name) {
        this.networkName = name;
    }

    public final String getApplicationID(){
        return this.appID;
    }

    public final void setApplicationID(String id){
        this.appID = id;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isInitialized(){
        return this.initialized;
    }

    /**
     * Only a true value notifies the manager. Resetting to false does nothing further.
     */
    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;

        if(initialized){
            AdManagerBase.checkNetworksInitialized();
        }
    }

    public List<String> getTestIDs() {
        return testIDs;
    }

    public void setTestIDs(List<String> testIDs) {
        this.testIDs = testIDs;
    }

    public List<String> getTestUmp() {
        return testUmp;
    }

    public void setTestUmp(List<String> testUmp) {
        this.testUmp = testUmp;
    }

    /**
     * Attaches appropriate layout parameters for the AdView that will be set as a view to the AdSpace.
     *
     * It will attach according to the parent layout, and it will attach the gravity base on gravityResult constant.
     * By default the width and height are MATCH_PARENT and WRAP_CONTENT respectively
     *
     * For nested parent layouts, i.e. AdSpace are inside a FrameLayout which is inside RelativeLayout,
     * impossible to apply params and gravity to ad views.
     *
     * @param view AdView
     * @param gravityResult gravity constant
     */
    public void attachLayoutParams(ViewGroup view, int gravityResult) {
        attachLayoutParams(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, gravityResult);
    }

    /**
     * Attaches appropriate layout parameters for the AdView that will be set as a view to the AdSpace.
     *
     * It will attach according to the parent layout, and it will attach the gravity base on gravityResult constant.
     * By default the width and height are MATCH_PARENT and WRAP_CONTENT respectively
     *
     * For nested parent layouts, i.e. AdSpace are inside a FrameLayout which is inside RelativeLayout,
     * impossible to apply params and gravity to ad views.
     *
     * @param view AdView
     */
    public void attachLayoutParams(ViewGroup view) {
        attachLayoutParams(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Attaches appropriate layout parameters for the AdView that will be set as a view to the AdSpace.
     *
     * It will attach according to the parent layout, and it will attach the gravity base on gravityResult constant.
     * By default the width and height are MATCH_PARENT and WRAP_CONTENT respectively
     *
     * For nested parent layouts, i.e. AdSpace are inside a FrameLayout which is inside RelativeLayout,
     * impossible to apply params and gravity to ad views.
     *
     * @param view AdView
     * @param width desired ad width
     * @param height desired ad height
     */
    public void attachLayoutParams(ViewGroup view, int width, int height){
        attachLayoutParams(view, width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Picks the LayoutParams type to match the parent's class or its direct superclass, so only
     * one level of subclassing is recognised. Other ViewGroup parents get plain params without
     * gravity. A null view or a detached view is left unchanged.
     */
    public void attachLayoutParams(ViewGroup view, int width, int height, int gravity) {
        if (view != null && view.getParent() != null) {
            Class<?> classParent = view.getParent().getClass();
            Class<?> superClassParent;

            if (classParent.getSuperclass() == null) {
                superClassParent = classParent;
            } else {
                superClassParent = classParent.getSuperclass();
            }

            if (classParent.equals(FrameLayout.class) || superClassParent.equals(FrameLayout.class)) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.gravity = gravity;

                view.setLayoutParams(params);
            } else if (classParent.equals(LinearLayout.class) || superClassParent.equals(LinearLayout.class)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.gravity = gravity;

                view.setLayoutParams(params);
            } else if (classParent.equals(RelativeLayout.class) || superClassParent.equals(RelativeLayout.class)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                // For RelativeLayout, gravity bits are turned into layout rules, because its
                // params have no gravity field.
                params.alignWithParent = true;

                // Every listed flag whose bits are all present is added. So CENTER also matches
                // CENTER_HORIZONTAL and CENTER_VERTICAL, and START matches LEFT, giving
                // overlapping rules.
                addRelativeLayoutGravities(params,
                        gravity,
                        Gravity.CENTER_HORIZONTAL,
                        Gravity.CENTER_VERTICAL,
                        Gravity.CENTER,
                        Gravity.START,
                        Gravity.END,
                        Gravity.LEFT,
                        Gravity.RIGHT,
                        Gravity.TOP,
                        Gravity.BOTTOM);

                view.setLayoutParams(params);
                view.setLayoutParams(params);
            } else if (view.getParent() instanceof ViewGroup) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            }
        }
    }

    private void addRelativeLayoutGravities(RelativeLayout.LayoutParams params, int overallValues, int... values){
        int setValue;

        for(int v : values){
            if(sourceHasAttribute(overallValues, v)){
                switch(v){
                    case Gravity.BOTTOM:
                        setValue = RelativeLayout.ALIGN_BOTTOM;
                        break;

                    case Gravity.TOP:
                        setValue = RelativeLayout.ALIGN_TOP;
                        break;

                    case Gravity.LEFT:
                        setValue = RelativeLayout.ALIGN_LEFT;
                        break;

                    case Gravity.RIGHT:
                        setValue = RelativeLayout.ALIGN_RIGHT;
                        break;

                    case Gravity.START:
                        // ALIGN_START and ALIGN_END exist only from API 17, so older devices fall
                        // back to left and right.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            setValue = RelativeLayout.ALIGN_START;
                        else setValue = RelativeLayout.ALIGN_LEFT;
                        break;

                    case Gravity.END:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            setValue = RelativeLayout.ALIGN_END;
                        else setValue = RelativeLayout.ALIGN_RIGHT;
                        break;

                    case Gravity.CENTER_HORIZONTAL:
                        setValue = RelativeLayout.CENTER_HORIZONTAL;
                        break;

                    case Gravity.CENTER:
                        setValue = RelativeLayout.CENTER_IN_PARENT;
                        break;

                    case Gravity.CENTER_VERTICAL:
                        setValue = RelativeLayout.CENTER_VERTICAL;
                        break;

                    // Not reached for the values passed here. A 0 rule would be LEFT_OF.
                    default:
                        setValue = 0;
                        break;
                }

                params.addRule(setValue);
            }
        }
    }

    /**
     * Checks whether every bit of gravity is also set in baseGravity.
     *
     * @param baseGravity base gravity
     * @param gravity another gravity to check
     * @return returns whether baseGravity has gravity combinations.
     */
    private boolean sourceHasAttribute(int baseGravity, int gravity){
        // Example: TOP|CENTER_HORIZONTAL contains TOP, so the result is true. It does not contain
        // CENTER, because that flag's vertical bits are missing.
        return (gravity == (baseGravity & gravity));
    }
}

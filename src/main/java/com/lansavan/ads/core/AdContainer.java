/*
 * A FrameLayout that holds an ad for a placement, sizes its own height in dp and can show a
 * placeholder image until content arrives. The constructor reads the placement id, height limits,
 * gravity and placeholder from XML attributes; onAttachedToWindow and the height setters then go
 * through measureDimensions to set the layout height. load passes the placement, host Activity and
 * attributes to AdManagerBase.show. onInteract drives the state that follows: a click hides the
 * children, while any other event removes the placeholder and blocks touches for
 * noSelectionInterval ms through a main-thread Handler and enableSelectionRunnable.
 */
package com.lansavan.ads.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdContainer extends FrameLayout {
    /**
     * Event codes accepted by onInteract; only CLICKED changes its behaviour, and every other
     * value takes the snooze path.
     */
    public static final int BEFORE_LOAD = 0;
    public static final int CLICKED = 4;
    public static final int LOADED = 1;
    public static final int SHOWN = 3;
    public static final int BEFORE_SHOW = 2;
    /**
     * View id given to the placeholder wrapper so that hidePlaceholderImage can find it again with
     * findViewById.
     */
    public static final int PLACEHOLDER_IMAGE_LAYOUT_ID = 100;
    private static final String ANDROID_SOURCE = "http://schemas.android.com/apk/res/android";
    private static final String PACKAGE_SOURCE = "http://schemas.android.com/apk/res-auto";
    private static String PACKAGE = "http://schemas.android.com/apk/res-auto";
    private int placeholderImageRes;
    private int containerOrScreenWidthDP;
    private float minHeight;
    /**
     * Stored in dp. A negative value, such as WRAP_CONTENT left from XML, means no fixed height; 0
     * selects the smart banner height.
     */
    private float maxHeight;
    private int gravityCompat = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    private String placementIdentifier;
    /**
     * Held weakly so the container does not keep the parsed attribute set alive; load passes null
     * once it has been collected.
     */
    private WeakReference<AttributeSet> attributeSet;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by snoozeClickEvents and set again by enableSelectionRunnable; while false,
     * onInterceptTouchEvent takes every touch away from the children.
     */
    private boolean isTouchable = true;
    private long noSelectionInterval = 300;
    private View.OnClickListener listener;
    private AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);

    public AdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // All setup, including focusability, happens only when XML attributes exist. A container
        // built in code keeps maxHeight 0 and therefore gets the smart banner height on attach.
        if (attrs != null) {
            // The placementId attribute may be a string resource reference or a literal; a
            // resource value of 0 means it was literal text.
            int placementIdRes = attrs.getAttributeResourceValue(PACKAGE_SOURCE, "placementId", 0);
            if (placementIdRes == 0) {
                placementIdentifier = attrs.getAttributeValue(PACKAGE_SOURCE, "placementId");
            } else {
                placementIdentifier = context.getResources().getString(placementIdRes);
            }
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdContainer, 0, 0);

            float scale = getResources().getDisplayMetrics().density;
            // Pixel dimensions are divided by density to get dp; at density 2.0, a minHeight of
            // 100 px becomes 50 dp.
            minHeight = a.getDimensionPixelSize(R.styleable.AdContainer_minHeight, 0) / scale;
            maxHeight = a.getDimensionPixelSize(R.styleable.AdContainer_maxHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            a.recycle();
            // Only non-negative values are scaled, so the negative WRAP_CONTENT marker keeps its
            // meaning for measureDimensions.
            if (maxHeight >= 0)
                maxHeight /= scale;

            attributeSet = new WeakReference<>(attrs);
            gravityCompat = attrs.getAttributeIntValue(ANDROID_SOURCE, "gravity", gravityCompat);
            int placeholderResourceId = attrs.getAttributeResourceValue(PACKAGE_SOURCE, "placeholderImage", 0);
            setPlaceholderImage(context, attrs, placeholderResourceId);
            setFocusable(true);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setDefaultFocusHighlightEnabled(true);
            }
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
    }

    public static Activity getActivity(Context context) {
        // Walks the chain of base contexts until an Activity appears; returns null when the chain
        // ends without one, for example with an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    private static float getSmartBannerHeightDP(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        float dpHeight = metrics.heightPixels / density;
        // Picks the height from the screen height in dp: 1920 px at density 3.0 is 640 dp, which
        // falls in the middle band and yields 50; above 720 dp it yields 90, and 400 dp or less
        // yields 32.
        return dpHeight > 720
                ? 90 : (dpHeight > 400 ? 50 : 32);
    }

    private void measureDimensions() {
        // A negative maxHeight matches neither branch, so the height set by the layout is left
        // untouched.
        if (maxHeight > 0)
            setHeight(maxHeight);
        else if (0 == maxHeight)
            setSmartBannerHeight(minHeight);
    }

    private String msToSec(long ms) {
        // Keeps only the part within the current minute: 125450 ms becomes 5450, printed as "5 s
        // 450 ms".
        long time = ms % (60 * 1000);
        return String.format(Locale.getDefault(), "%d s %d ms", time / 1000, time % 1000);
    }

    private void showPlaceholderImage(@NonNull Context context, @Nullable AttributeSet attrs, @DrawableRes int placeholderImageRes) {
        // Any earlier placeholder is removed first, so at most one view with
        // PLACEHOLDER_IMAGE_LAYOUT_ID is present.
        hidePlaceholderImage();
        getRootView();
        LayoutParams lpWrap = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout placeholderImageLayout = new FrameLayout(context, attrs);

        placeholderImageLayout.setLayoutParams(lpWrap);
        placeholderImageLayout.setId(PLACEHOLDER_IMAGE_LAYOUT_ID);

        LinearLayout.LayoutParams centerInParent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        ImageView view = new ImageView(context, attrs);
        view.setLayoutParams(centerInParent);
        view.setImageResource(placeholderImageRes);
        // The listener field is read when the click happens, so a listener set after the
        // placeholder is shown still receives clicks.
        view.setOnClickListener(clickedView -> {
            if (listener != null)
                listener.onClick(clickedView);
        });

        placeholderImageLayout.addView(view);

        addView(placeholderImageLayout, lpWrap);

    }

    public void calcContainerOrScreenWidthDP(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float viewWidth = getWidth();
        // Before layout the view width is 0, so the full screen width is used instead; 1080 px at
        // density 2.625 gives 411 dp.
        if (viewWidth == 0) viewWidth = outMetrics.widthPixels;

        this.containerOrScreenWidthDP = (int) (viewWidth / density);
    }

    public void destroy() {
        // Running the runnable directly cancels any pending re-enable and restores touch handling
        // at once.
        enableSelectionRunnable.run();
    }

    public int getContainerOrScreenWidthDP() {
        return containerOrScreenWidthDP;
    }

    public int getGravityCompat() {
        return gravityCompat;
    }

    public final float getMaxHeight() {
        return maxHeight;
    }

    public final float getMinHeight() {
        return minHeight;
    }

    /**
     * Only the children become GONE; the container keeps its own visibility and height.
     */
    public void hide() {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setVisibility(GONE);
            }
        }
    }

    public void hidePlaceholderImage() {
        View placeholderImageLayout = findViewById(PLACEHOLDER_IMAGE_LAYOUT_ID);
        if (placeholderImageLayout != null) {
            placeholderImageLayout.setVisibility(GONE);
            removeView(placeholderImageLayout);
        }
    }

    public void load() {
        if (placementIdentifier != null) {
            // Nothing is requested while no placement id is set; the Activity passed along may be
            // null when the context wraps none.
            AdManagerBase.show(getActivity(getContext()), placementIdentifier, attributeSet == null ? null : attributeSet.get(), this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Heights are applied before the superclass attach handling, so the first layout already
        // uses them.
        measureDimensions();
        super.onAttachedToWindow();
    }

    public void onInteract(final int event) {
        if (CLICKED != event) {
            hidePlaceholderImage();
            snoozeClickEvents();
        } else {
            hide();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isTouchable ? super.onInterceptTouchEvent(event) : true;
    }

    public void setHeight(float height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels, e.g. 50 dp at density 2.0 gives 100 px; layout params must
        // already exist, as they do once the view has a parent.
        layoutParams.height = (int) (height * scale);
        this.setLayoutParams(layoutParams);
    }

    public void setMaxHeight(int maxHeight) {
        // Unlike the XML values, the argument is stored as given and treated as dp without density
        // scaling.
        this.maxHeight = maxHeight;
        measureDimensions();
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        measureDimensions();
    }

    public void setNoSelectionInterval(long noSelectionInterval) {
        this.noSelectionInterval = noSelectionInterval;
    }

    public void setOnPlaceholderImageClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setPlaceholderImage(@NonNull Context context, @DrawableRes int placeholderImageRes) {
        this.placeholderImageRes = placeholderImageRes;
        if (placeholderImageRes != 0) {
            showPlaceholderImage(context, null, placeholderImageRes);
        }
    }

    public void setPlacementId(String placementIdentifier) {
        this.placementIdentifier = placementIdentifier;
    }

    public float setSmartBannerHeight(float height) {
        float newHeight = getSmartBannerHeightDP(getContext());
        // The larger of the smart height and a positive requested height wins: a 60 dp minimum on
        // a 640 dp screen gives 60, not 50.
        if (height > 0 && newHeight < height) {
            newHeight = height;
        }
        setHeight(newHeight);
        return newHeight;
    }

    /**
     * Snooze click events for a desired period
     */
    public void snoozeClickEvents() {
        Log.d("snoozeClickEvents", "started at " + msToSec(System.currentTimeMillis()));
        // Timer reset
        handler.removeCallbacks(enableSelectionRunnable);

        if (AdManagerBase.isDebugMode()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // In debug mode a translucent red foreground marks the blocked period;
                // setForeground is called only from API 23 (M) on.
                setForeground(new ColorDrawable(0xAFFF0000));
            }
        }
        isTouchable = false;
        // With the default interval, touches reach the children again 300 ms after the last call.
        handler.postDelayed(enableSelectionRunnable, noSelectionInterval);
    }

    private final Runnable enableSelectionRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d("snoozeClickEvents", "triggered at " + msToSec(System.currentTimeMillis()));
            // Removing itself also cancels the posted copy when destroy runs this directly.
            handler.removeCallbacks(this);
            if (AdManagerBase.isDebugMode()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    setForeground(null);
                }
            }
            isTouchable = true;
        }
    };

    public void setPlaceholderImage(@NonNull Context context, @Nullable AttributeSet attrs, @DrawableRes int placeholderImageRes) {
        this.placeholderImageRes = placeholderImageRes;
        if (placeholderImageRes != 0) {
            showPlaceholderImage(context, attrs, placeholderImageRes);
        }
    }
}

/*
 * Runs a time-limited unlock for one preference and draws its row in the locked or unlocked style.
 * The unlock time is kept as a string under the preference key plus "St" in the default shared
 * preferences. updateTemporaryLocked turns that stamp and the permanent mLocked flag into the
 * cached tempLocked, which onBindView then reads. onUnlockTemporary writes a new stamp and, if a
 * receiver class is set, schedules an alarm at expiry. processReverting lets that receiver clear
 * an expired stamp or schedule its alarm again.
 */
package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.R;
import com.lansavan.ads.core.util.AlarmController;

public class RewardedController {

    private static String PACKAGE;
    private static final String STAMP_POSTFIX = "St";
    private static final String PACKAGE_SOURCE = "http://schemas.android.com/apk/res-auto";
    /**
     * Unlock length in milliseconds: 1000 * 60 = 60,000 in debug mode, else 1000 * 86,400 =
     * 86,400,000, one day; the product fits in an int.
     */
    private static long UNLOCKED_TIME =  1000 * (AdManagerBase.isDebugMode() ? 60 : 24 * 60 * 60);

    private int backgroundColor;
    /**
     * Permanent gate: when false the row is never locked, whatever the stamp.
     */
    private boolean mLocked = true;
    private boolean tempLocked = true;

    /**
     * Read from the "id" attribute and used as the alarm's request code; it stays 0 without
     * attributes.
     */
    private int requestCode;
    private Context mContext;

    private long mTimeStamp;
    private SharedPreferences prefs;

    private ImageView icon;
    private CheckBox checkbox;

    private Preference linkedPreference;
    private String mOriginalKey, mStampKey;

    private Class<?> receiverClass;

    public RewardedController(Preference preference) {
        this.linkedPreference = preference;
        mContext = preference.getContext();

        backgroundColor = Color.TRANSPARENT;
    }

    public static RewardedController create(Preference preference) {
        return new RewardedController(preference);
    }

    private final boolean getTemporaryLocked() {
        return tempLocked;
    }

    /**
     * Checks one preference's stamp by name without needing a controller. Example with the one-day
     * length: a stamp of 1,000 and a current time of 86,401,001 give a difference of 86,400,001,
     * so the stamp is removed and true is returned. A current time earlier than the stamp counts
     * as expired too. No stamp returns false.
     */
    public static boolean processReverting(Context context, SharedPreferences prefs, String prefName, long currentTime, int requestCode, Class<?> receiverClass) {
        String stampKey = prefName + STAMP_POSTFIX;
        if (prefs.contains(stampKey)) {
            long createTime = Long.valueOf(prefs.getString(stampKey, "0"));
            if ((currentTime - createTime > UNLOCKED_TIME) || (currentTime < createTime)) {
                prefs.edit().remove(stampKey).apply();
                return true;
            } else {
                if (receiverClass != null) {
                    Intent intent = new Intent(context, receiverClass);
                    intent.setAction(RewardedUtils.ACTION_REVERT_REWARDED);
                    intent.putExtra(RewardedUtils.EXTRA_PREFERENCE_NAME, prefName);
                    // While still unlocked, the revert alarm is scheduled again for the original
                    // expiry, stamp + UNLOCKED_TIME.
                    AlarmController.sendIntent(context, intent, requestCode, createTime + UNLOCKED_TIME);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    public void init(Context mContext, AttributeSet attrs) {
        PACKAGE = PACKAGE_SOURCE;
        this.mContext = mContext;

        if (attrs != null) {
            // -1 is the not-found marker, so a literal color equal to -1 also falls through to the
            // resource lookup; a resource id of 0 means none and gives transparent.
            int color = attrs.getAttributeIntValue(PACKAGE_SOURCE, "backgroundColor", -1);
            if (color != -1) {
                backgroundColor = color;
            } else {
                int colorId = attrs.getAttributeResourceValue(PACKAGE, "backgroundColor", 0);
                backgroundColor = colorId != 0 ? ResourcesCompat.getColor(mContext.getResources(), colorId, mContext.getTheme()) : Color.TRANSPARENT;
            }
            // Calls with null attrs leave backgroundColor, mLocked and requestCode as they were.
            mLocked = attrs.getAttributeBooleanValue(PACKAGE, "locked", true);
            requestCode = attrs.getAttributeIntValue(PACKAGE, "id", 0);
        }

        // The stamp key is derived from the preference key once it is set; a preference made in
        // code gets its key later, so updateTemporaryLocked and onUnlockTemporary take it then.
        mOriginalKey = linkedPreference.getKey();
        mStampKey = mOriginalKey + STAMP_POSTFIX;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing stamp reads as 0, which isTemporaryLocked treats as long expired, so a fresh
        // preference starts locked.
        mTimeStamp = Long.valueOf(prefs.getString(mStampKey, "0"));
    }

    public final boolean isTemporaryLocked() {
        long currentTime = System.currentTimeMillis();
        // Expired once more than UNLOCKED_TIME has passed, or when the clock is before the stamp.
        // Example: a stamp of 0 is always expired.
        return (currentTime - mTimeStamp > UNLOCKED_TIME) || (currentTime < mTimeStamp);
    }

    public void onBindView(View view) {
        Context context = view.getContext();
        // Uses the flag cached by the last updateTemporaryLocked, not a fresh clock check.
        boolean locked = getTemporaryLocked();

        if (locked) {
            // While locked, the preference points at the shared full-version key instead of its
            // own entry; unlocking restores mOriginalKey.
            linkedPreference.setKey(context.getString(R.string.com_lansavan_ads_prefRewardedFullVersion));
        } else {
            linkedPreference.setKey(mOriginalKey);
        }

        // Kept in a field so setIconResource can change the drawn icon later.
        icon = view.findViewById(R.id.icon);
        if (icon != null) {
            icon.setImageDrawable(linkedPreference.getIcon());
        }

        checkbox = view.findViewById(android.R.id.checkbox);
        if (checkbox != null) {
            checkbox.setVisibility(locked ? View.GONE : View.VISIBLE);
            if (!locked) {
                // This cast means onBindView works only for a check box preference; other
                // linked preferences must have no checkbox view.
                checkbox.setChecked(((CheckBoxPreference)linkedPreference).isChecked());
            }
        }

        Resources resources = context.getResources();

        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(linkedPreference.getTitle());
            title.setTextColor(resources.getColor(locked ? R.color.com_lansavan_ads_rewarded_version_title_text_color : android.R.color.primary_text_dark));
        }

        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            CharSequence summaryText;
            if (locked) {
                summaryText = context.getString(R.string.com_lansavan_ads_rewarded_summary);
            } else {
                summaryText = linkedPreference.getSummary();
            }

            // An empty or null text hides the summary view and skips the styling.
            if (summaryText == null || summaryText.length() == 0) {
                summary.setVisibility(View.GONE);
            } else {
                summary.setBackground(locked ? ResourcesCompat.getDrawable(resources, R.drawable.com_lansavan_ads_sandy_colored_rectangle, context.getTheme()) : null);
                summary.setTextColor(resources.getColor(locked
                        ? R.color.com_lansavan_ads_full_version_summary_text_color
                        : android.R.color.secondary_text_dark));
                summary.setText(summaryText);
                summary.setVisibility(View.VISIBLE);
            }
        }


        // Applied on every bind, so the attribute color wins over any background the layout sets.
        view.setBackgroundColor(backgroundColor);
    }

    public void onUnlockTemporary() {
        // Catches a preference whose key was set after construction, so the stamp key is right
        // before writing.
        if (mOriginalKey == null)
            init(mContext, null);
        long currentTime = System.currentTimeMillis();
        prefs.edit().putString(mStampKey, String.valueOf(currentTime)).apply();
        // Updating the cached stamp makes isTemporaryLocked false straight away; tempLocked itself
        // changes only at the next updateTemporaryLocked.
        mTimeStamp = currentTime;

        if (receiverClass != null) {
            // The alarm carries the original key so processReverting can find the stamp at expiry,
            // stamp + UNLOCKED_TIME.
            Intent intent = new Intent(linkedPreference.getContext(), receiverClass);
            intent.setAction(RewardedUtils.ACTION_REVERT_REWARDED);
            intent.putExtra(RewardedUtils.EXTRA_PREFERENCE_NAME, mOriginalKey);
            AlarmController.sendIntent(linkedPreference.getContext(), intent, requestCode, currentTime + UNLOCKED_TIME);
        }
    }

    public void removeReferences() {
        icon = null;
        mContext = null;
        // Must run before linkedPreference is cleared, because setListeners goes through it.
        setListeners(null, null);
        linkedPreference = null;
        prefs = null;
    }

    public void setIconResource(int addIconDrawableId) {
        // icon is set only by onBindView, so this needs a bound row first.
        icon.setImageResource(addIconDrawableId);
    }

    public void setListeners(Preference.OnPreferenceClickListener clickListener, Preference.OnPreferenceChangeListener changeListener) {
        linkedPreference.setOnPreferenceClickListener(clickListener);
        linkedPreference.setOnPreferenceChangeListener(changeListener);
    }

    public void setLocked(boolean b) {
        mLocked = b;
        updateTemporaryLocked();
    }

    public void setReceiverClass(Class<?> receiverClass) {
        this.receiverClass = receiverClass;
    }

    public final boolean updateTemporaryLocked() {
        if (mOriginalKey == null)
            init(mContext, null);
        // Locked only when the permanent gate is on and the unlock has expired. Example: mLocked =
        // true with a stamp from ten seconds ago and a one-minute length gives false.
        return tempLocked = mLocked && isTemporaryLocked();
    }
}

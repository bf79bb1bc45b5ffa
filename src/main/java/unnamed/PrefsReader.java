package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

/**
 * The app's "Settings" store. List and seek-bar preferences store their values as strings, so the
 * getters also read a number or a boolean from its string form; a value that does not parse gives
 * the default.
 */
public class PrefsReader {
    /**
     * Stays public so tests and callers can check or edit the raw store directly.
     */
    public final SharedPreferences prefs;

    public PrefsReader(Context context) {
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        // Reads through getAll rather than a typed getter, so a value stored as an int, float or
        // boolean comes back as its string instead of throwing ClassCastException.
        Object value = prefs.getAll().get(key);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String key, boolean def) {
        String value = getString(key, null);
        // Only "true", in any case, gives true; any other stored string, such as "1", gives false
        // rather than the default.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public float getFloat(String key, float def) {
        try {
            // A missing key falls back to the default's own string, which parses back to def; trim
            // lets " 2.5 " parse.
            return Float.parseFloat(getString(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Integer getInteger(String key, int def) {
        try {
            // BigDecimal also takes "2.7" or "1e3": intValue drops the fraction (2) and keeps only
            // the low 32 bits of a value outside int range.
            return new BigDecimal(getString(key, String.valueOf(def)).trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void removeValue(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Removes every value; key by key, so each listener learns which keys went. */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        // Removing each key, rather than calling Editor.clear, is what makes the change listeners
        // get called once per key.
        for (String key : prefs.getAll().keySet())
            editor.remove(key);
        editor.apply();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}

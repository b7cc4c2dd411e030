/*
 * Static helpers that open a named preferences file in private mode and read one value from it.
 */
package unnamed;

import android.content.Context;

/**
 * Reads the shared preferences that MutiProcessSharedPrefProvider writes.
 */
public final class StarkPrefs {

    private StarkPrefs() {
    }

    /**
     * Returns defaultValue when the key is absent from that file.
     */
    public static String getString(Context context, String key, String prefsName, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * An absent key reads as 0, so a stored 0 and a missing key look the same to the caller.
     */
    public static int getInt(Context context, String key, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }
}

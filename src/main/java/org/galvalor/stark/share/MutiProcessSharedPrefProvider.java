/*
 * A content provider whose update call writes key-value pairs into a named SharedPreferences file
 * of the process that hosts it, so other processes can write through it. Query, insert, delete and
 * getType do nothing.
 */
package org.galvalor.stark.share;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Writes shared preferences for every process of the app: an update on put/string/<prefs> or
 * put/integer/<prefs> puts each value into that preferences file.
 */
public class MutiProcessSharedPrefProvider extends ContentProvider {

    /** The authority the manifest declares for this provider. */
    public static String getAuthority(Context context) {
        // Reads the authority from the installed manifest entry, so it matches whatever the
        // manifest declares; an absent entry throws IllegalStateException.
        try {
            return context.getPackageManager().getProviderInfo(
                    new ComponentName(context, MutiProcessSharedPrefProvider.class), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("MutiProcessSharedPrefProvider is not in the manifest", e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Example: the path put/integer/settings with values {count=3} calls putInt("count", 3) in
        // the "settings" file and returns 1.
        List<String> path = uri.getPathSegments();
        // Any other path shape or value type writes nothing and returns 0.
        if (path.size() != 3 || !"put".equals(path.get(0))) {
            return 0;
        }
        boolean integer = "integer".equals(path.get(1));
        if (!integer && !"string".equals(path.get(1))) {
            return 0;
        }
        SharedPreferences.Editor editor = getContext().getSharedPreferences(path.get(2), Context.MODE_PRIVATE).edit();
        for (String key : values.keySet()) {
            if (integer) {
                editor.putInt(key, values.getAsInteger(key));
            } else {
                editor.putString(key, values.getAsString(key));
            }
        }
        // commit writes synchronously, so the values are stored before update returns.
        editor.commit();
        // Returns the number of keys in values, which is the number of entries written.
        return values.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}

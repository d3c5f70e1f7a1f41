/*
 * Stores and reads strings in one private SharedPreferences file, so putPref and getPref share the
 * same keys. putPref writes asynchronously through apply, and getPref returns null for a missing
 * key.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Prefs {

    public static void putPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("GalvitroMMPrefs", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getPref(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("GalvitroMMPrefs", Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, null);
    }
}

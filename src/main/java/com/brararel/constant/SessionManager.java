/*
 * Keeps string key-value pairs in one private preferences file named "KEY", which all three static
 * methods share. A value saved under a key is read back by getSession until ClearSession wipes the
 * whole file.
 */
package com.brararel.constant;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    public static void saveSession(String key, String value, Context _context) {
        SharedPreferences pref = _context.getSharedPreferences(
                "KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a getSession call right after this already sees the new
        // value.
        editor.commit();
    }

    public static String getSession(String key, Context _context) {
        SharedPreferences pref = _context.getSharedPreferences(
                "KEY", Context.MODE_PRIVATE);
        // A key that was never saved, or was cleared, yields an empty string rather than null.
        return pref.getString(key, "");
    }

    public static void ClearSession(Context _context) {
        SharedPreferences pref = _context.getSharedPreferences(
                "KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}

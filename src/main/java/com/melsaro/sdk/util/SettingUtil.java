/*
 * Stores string settings in one private SharedPreferences file. Writes use commit, which blocks
 * until the value is written. Reads return an empty string both when a key is missing and when any
 * error occurs, so an empty result cannot tell the two apart.
 */
package com.melsaro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {

    private static String spName = "mercury_setting_sp";

    /**
     * putString
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putSetting(Context context, String key, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            // A failed commit is not reported, since its boolean result is ignored.
            sp.edit().putString(key, value).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static String getSetting(Context context, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            return sp.getString(key, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}

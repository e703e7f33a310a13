/*
 * Wraps one private SharedPreferences file, "HnfmFinance", for storing strings. readString returns
 * "" for a missing key, and saveString and clearAll commit with apply(), which writes to disk
 * asynchronously.
 */
package com.dorridex.save;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(
                "HnfmFinance", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(
                "HnfmFinance", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void clearAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "HnfmFinance", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

}

/*
 * SharedPreferences helpers that save with commit, so each save finishes before the method
 * returns. The push title lives in a file named by KEY. The launcher flag and the RSA string live
 * in a file named after the package, so each getter reads the same file its saver wrote.
 */
package com.pelvoto.zhuangjibibei.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtils {
    private static final String KEY = "com.yunyou.zhuangjibibei";
    private static final String LAUNCHER = "app_launcher";
    private static final String TITLE="title";
    private static final String RSA="app_rsa";
    
    public static void savePushTitle(Context context, String title) {
        SharedPreferences pref = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        pref.edit().putString(TITLE, title).commit();
    }
    public static boolean hasPush(Context context, String title) {
        SharedPreferences pref = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // True only when the stored title equals title; before any save the stored value is "",
        // and a null title never matches.
        return pref.getString(TITLE, "").equals(title);
    }
    
    public static void saveSystemParams(Context context, boolean params) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putBoolean(LAUNCHER, params).commit();
    }
    public static boolean hasLauncher(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        
        // Defaults to false until saveSystemParams has run.
        return pref.getBoolean(LAUNCHER, false);
    }
    
    public static void saveRSAParams(Context context, String params) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putString(RSA, params).commit();
    }
    
    public static String getRsa(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns "" until saveRSAParams has stored a value.
        return pref.getString(RSA, "");
    }
}

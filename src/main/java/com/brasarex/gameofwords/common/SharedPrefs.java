/*
 * Gives typed access to one private SharedPreferences store named by StoreKey, with int, String
 * and Boolean overloads of the same save and read pair. Each call looks the store up again. Saves
 * use apply, so the new value is visible to reads at once while the disk write happens in the
 * background.
 */
package com.brasarex.gameofwords.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    public static final String StoreKey = "GameOfWords";
    /**
     * SplashActivity resets this key to 0 on every launch.
     */
    public static final String SeekKey = "level_name";
    public static final String HintKey = "HintOn";
    public static final String MusicKey = "GameMusic";
    public static final String EffectsKey = "GameEffectSound";
    public static final String IntroKey = "GameIntro";
    public static final String JoinBonusKey = "JoinBonus";
    public static final String DailyBonusKey = "DailyBonus";
    public static final String PointsKey = "Points";
    /**
     * Holds the rate-prompt visit counter, or -1 once the user has chosen never.
     */
    public static final String PromptRateMeKey = "PromptRateMe";

    public static void savePrefKeys(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(StoreKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * getInt throws ClassCastException if the key was stored with another type, so each key must
     * always be used with the same overload.
     */
    public static int readPrefValues(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(StoreKey, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static void savePrefKeys(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(StoreKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String readPrefValues(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(StoreKey, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    //Begins boolean interface

    public static void savePrefKeys(Context context, String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences(StoreKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * defaultValue is unboxed for getBoolean, so it must not be null; a call with a literal true,
     * as in SplashActivity, resolves to this overload.
     */
    public static Boolean readPrefValues(Context context, String key, Boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(StoreKey, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }
    //ends interface
}

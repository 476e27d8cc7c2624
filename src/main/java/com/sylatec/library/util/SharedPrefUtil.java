package com.sylatec.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import ms.app.AppContext;

/**
 * The SDK's own flags kept in the app's preferences.
 */
public class SharedPrefUtil {

    public static final String PREFS_NAME = "sylatec_sdk";
    public static final String KEY_MAIN_PAGE_ENTERED = "main_page_entered";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstEnterMainPage() {
        return !prefs().getBoolean(KEY_MAIN_PAGE_ENTERED, false);
    }

    public static void enterMainPage() {
        prefs().edit().putBoolean(KEY_MAIN_PAGE_ENTERED, true).apply();
    }
}

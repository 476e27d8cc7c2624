package com.sylatec.library.util;

import app.prefs.PrefsStore;

/**
 * The SDK's own flags kept in the app's preferences.
 */
public class SharedPrefUtil {

    private static final String KEY_MAIN_PAGE_ENTERED = "main_page_entered";

    public static boolean isFirstEnterMainPage() {
        return !PrefsStore.getBoolean(KEY_MAIN_PAGE_ENTERED, false);
    }

    public static void enterMainPage() {
        PrefsStore.putBoolean(KEY_MAIN_PAGE_ENTERED, true);
    }
}

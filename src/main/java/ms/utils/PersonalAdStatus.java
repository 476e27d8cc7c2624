package ms.utils;

import android.content.Context;

/**
 * The user's choice on personalized ads (set through ms.upload.AdConsentUploader); enabled until
 * the user declines.
 */
public class PersonalAdStatus {

    public static final String PREFS_NAME = "ad_consent";
    public static final String KEY_AGREE = "personal_ad_agree";

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREE, true);
    }

    public static void setEnabled(Context context, boolean agree) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREE, agree).apply();
    }
}

package ms.utils;

import android.content.Context;

import app.prefs.PrefsStore;

/**
 * The user's choice on personalized ads (set through ms.upload.AdConsentUploader), kept in the
 * app's preferences; enabled until the user declines.
 */
public class PersonalAdStatus {

    private static final String KEY_AGREE = "personal_ad_agree";

    public static boolean isEnabled(Context context) {
        return PrefsStore.getBoolean(KEY_AGREE, true);
    }

    public static void setEnabled(boolean agree) {
        PrefsStore.putBoolean(KEY_AGREE, agree);
    }
}

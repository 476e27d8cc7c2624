package ms.upload;

import android.content.Context;
import android.os.Bundle;

import app.config.SdkEntry;
import ms.utils.PersonalAdStatus;

/**
 * Records the user's personalized-ad choice and reports it into the event pipeline.
 */
public class AdConsentUploader {

    public static final String MODULE = "AdConsent";
    public static final int EVENT_CONSENT = 9401;

    public static void setPersonalAdAgree(Context context, boolean agree) {
        PersonalAdStatus.setEnabled(agree);
        Bundle bundle = new Bundle();
        bundle.putInt("agree_i", agree ? 1 : 0);
        SdkEntry.getNamedManager(MODULE).log(EVENT_CONSENT, bundle);
    }
}

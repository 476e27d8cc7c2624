package ms.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import ms.util.MccUtils;

/**
 * The device's country: the SIM's, else the network's, else the MCC's, else the locale's.
 */
public class CountryLookup {

    /** Upper-case ISO country code, "" when none is known. */
    public static String countryCode(Context context) {
        String code = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            code = tm.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = MccUtils.getCountryCode(context);
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code.toUpperCase(Locale.US);
    }
}

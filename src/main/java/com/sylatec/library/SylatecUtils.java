/*
 * Returns the country code MccUtils derives from the application-wide context.
 */
package com.sylatec.library;

import ms.app.AppContext;
import ms.util.MccUtils;

public class SylatecUtils {

    public static String getMccCountryCode() {
        return MccUtils.getCountryCode(AppContext.getContext());
    }
}

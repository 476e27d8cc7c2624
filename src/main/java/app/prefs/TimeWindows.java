/*
 * Time checks: whether the app was installed within a configured interval, and whether the current
 * minute falls in fixed parts of the hour, read from the default-zone Calendar.
 */
package app.prefs;

import android.content.Context;

import java.util.Calendar;

import app.config.ConfigKey;

/**
 * 时间窗口
 */
public class TimeWindows {

    public static boolean isJustInstalled(Context context) {
        long firstInstallTime = PackageUtils.getFirstInstallTime(context);
        return System.currentTimeMillis() - firstInstallTime < ConfigKey.MAX_INTERVAL_MILLISECOND_FOR_JUST_INSTALL.getMillis();
    }

    public static boolean isTenMinuteSlot() {
        boolean isSlot = false;
        try {
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            // True for minutes 0-9 and 30-39, 20 of every 60 minutes; e.g. 12:35 is in a slot and
            // 12:45 is not.
            if ((currentMinute >= 0 && currentMinute <= 9) || (currentMinute >= 30 && currentMinute <= 39)) {
                isSlot = true;
            }

        } catch (Exception e) {

        }

        return isSlot;
    }

    /**
     * Any exception while reading the calendar leaves the result false.
     */
    public static boolean isFirstHalfHour() {
        boolean tag = false;

        try {
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            // Minutes 0-29; minute 30 begins the second half.
            if (currentMinute >= 0 && currentMinute < 30) {
                tag = true;
            }
        } catch (Exception e) {

        }

        return tag;
    }
}

/*
 * Decides whether to sample by sample type, using rates that drop during the TimeWindows
 * ten-minute slots, and wraps NetworkChecker.check with fixed numeric arguments. shouldSample
 * draws from a single shared Random.
 */
package app.prefs;

import android.content.Context;

import java.util.Random;

import ms.tools.NetworkChecker;

/**
 * SamplingUtils
 *
 */
public class SamplingUtils {

    public static Random random = new Random();

    /**
     * nextInt(100) + 1 lies in 1..100, so "<= 5" holds for 5 of the 100 values. Type 1 is sampled
     * at 5% in a slot and 20% otherwise; types 2 and 3 at 10% and 40%. Any other type returns
     * true.
     */
    public static boolean shouldSample(int sampleType) {
        if (TimeWindows.isTenMinuteSlot()) {
            if (sampleType == 1) {
                return random.nextInt(100) + 1 <= 5;
            } else if (sampleType == 2) {
                return random.nextInt(100) + 1 <= 10;
            } else if (sampleType == 3) {
                return random.nextInt(100) + 1 <= 10;
            }
        } else {
            if (sampleType == 1) {
                return random.nextInt(100) + 1 <= 20;
            } else if (sampleType == 2) {
                return random.nextInt(100) + 1 <= 40;
            } else if (sampleType == 3) {
                return random.nextInt(100) + 1 <= 40;
            }
        }

        return true;
    }

    /**
     * Each wrapper passes one fixed number to NetworkChecker.check. The Alt variants pass the same
     * numbers as checkProbability1 and checkProbability10.
     */
    public static boolean checkProbability10(Context context) {
        return NetworkChecker.check(context, 10);
    }

    public static boolean checkProbability20(Context context) {
        return NetworkChecker.check(context, 20);
    }

    public static boolean checkProbability100(Context context) {
        return NetworkChecker.check(context, 100);
    }

    public static boolean checkProbability1(Context context) {
        return NetworkChecker.check(context, 1);
    }


    public static boolean checkProbability1Alt(Context context) {
        return NetworkChecker.check(context, 1);
    }

    public static boolean checkProbability10Alt(Context context) {
        return NetworkChecker.check(context, 10);
    }

}

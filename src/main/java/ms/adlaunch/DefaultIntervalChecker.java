/*
 * Picks a minimum wait from install state, order and count, and reports whether the elapsed
 * interval exceeds it. Negative intervals always pass, and the comparison is strict, so an
 * interval exactly at the limit fails.
 */
package ms.adlaunch;

import ms.app.AppContext;
import app.prefs.TimeWindows;

public class DefaultIntervalChecker implements IntervalChecker {

   @Override
   public boolean isIntervalElapsed(long interval, int count, int order) {
      // Soon after install, order 0 passes at once and order 1 waits 5 minutes. Order 2 waits 15
      // minutes with a count of 0 and 5 minutes otherwise. Any other order uses the normal rules.
      if (TimeWindows.isJustInstalled(AppContext.getContext())) {
         if (order == 0) {
            return true;
         } else if (order == 1) {
            if (interval < 0L || interval > 5 * 60 * 1000L) {
               return true;
            } else {
               return false;
            }
         } else if (order == 2) {
            if (count == 0) {
               // For example, just installed with order 2, count 0 and 10 minutes elapsed: 600000
               // is not above 900000, so the result is false.
               if (interval < 0L || interval > 15 * 60 * 1000L) {
                  return true;
               } else {
                  return false;
               }
            } else {
               if (interval < 0L || interval > 5 * 60 * 1000L) {
                  return true;
               } else {
                  return false;
               }
            }
         } else {
            if (count == 0) {
               if (interval < 0L || interval > 2 * 60 * 60 * 1000L) {
                  return true;
               } else {
                  return false;
               }
            } else {
               if (interval < 0L || interval > 5 * 60 * 1000L) {
                  return true;
               } else {
                  return false;
               }
            }
         }
      } else {
         // The normal rule waits 2 hours when the count is 0 and 5 minutes otherwise; count 0 with
         // 30 minutes elapsed gives false.
         if (count == 0) {
            if (interval < 0L || interval > 2 * 60 * 60 * 1000L) {
               return true;
            } else {
               return false;
            }
         } else {
            if (interval < 0L || interval > 5 * 60 * 1000L) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

}

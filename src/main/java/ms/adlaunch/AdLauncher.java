/*
 * Decides whether to send a status report and, if so, sends it and records the outcome in shared
 * preferences. show checks connectivity, a block check and a rule carried in the bundle against
 * stored counters, then hands off to recordAndReport. recordAndReport fills a status bundle,
 * starts an upload and updates the counters when the upload calls back. Three preference entries
 * are shared across calls: a failure count, the last report time and an order counter that grows
 * with each success.
 */
package ms.adlaunch;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import ms.app.AppContext;
import ms.events.EventDispatcher;
import ms.events.EventChannel;
import ms.util.NetworkUtil;
import ms.params.ExtraParams;
import app.prefs.PrefsStore;
import app.prefs.SamplingUtils;
import ms.rules.ReportRule;
import ms.stats.ConfigWrapper;
import ms.stats.EventReporter;
import app.analytics.EventTracker;
import analytics.upload.UploadLauncher;

public class AdLauncher {

   public void show(Bundle bundle, EventChannel listener) {
      // Without a connection nothing is read or written, so the counters stay as they were.
      if (!NetworkUtil.isConnected(AppContext.getContext())) {
         return;
      }

      if (bundle != null && bundle.containsKey("kc1")) {
         if (EventDispatcher
            .isBlocked(EventTracker.getInstance().getAppInfo())) {
            EventReporter.logErrorCode(7);
            return;
         }

         ReportRule rule = bundle.getParcelable("kc1");

         SharedPreferences prefs = PrefsStore.getPrefs();

         final int count = prefs.getInt("kc3", 0);
         long lastReport = prefs.getLong("kc4", 0L);

         // A missing last-report time defaults to 0, so the first check sees the whole current
         // epoch time as the interval, far larger than any threshold.
         long interval = System.currentTimeMillis() - lastReport;

         int order = prefs.getInt("kc5", 0);
         final ConfigWrapper config =
            EventTracker.getInstance().getAppInfo();

         // A null rule, or a rule that declines, leaves the preferences untouched.
         if (rule != null && rule.shouldReport(interval, count, order)) {
            recordAndReport(listener, prefs, count, config);
         }
      }
   }

   /**
    * The report time is stamped before the upload starts and applied at the end even when the
    * status bundle is null or empty, so a skipped or failed report still restarts the interval.
    */
   public final void recordAndReport(
      EventChannel listener,
      final SharedPreferences prefs,
      final int count,
      final ConfigWrapper config) {
      final SharedPreferences.Editor editor = prefs.edit();

      editor.putLong("kc4", System.currentTimeMillis());

      Bundle status = EventTracker.getInstance().buildStatusBundle();

      if (status != null && status.size() > 0) {
         if (config != null
            && SamplingUtils.checkProbability1Alt(AppContext.getContext())) {
            status.putString("",
               config.getAdvertisementServerUrl());
            status.putString("",
               config.getServerUrl());
         }
         status.putString("", "");
         if (SamplingUtils.checkProbability1(AppContext.getContext())) {
            Set<Entry<String, String>> params =
               ExtraParams.getAll().entrySet();
            Iterator<Entry<String, String>> paramIt = params.iterator();
            while (paramIt.hasNext()) {
               Entry<String, String> curParam = paramIt.next();
               String key = curParam.getKey();
               String value = curParam.getValue();
               status.putString(key + "", value);
            }
         }

         if (SamplingUtils.checkProbability100(AppContext.getContext())) {
            try {
               PackageManager packageManager = AppContext.getContext().getPackageManager();
               // Both lookups run before either value is stored, so if one throws, neither version
               // is added.
               PackageInfo packageInfo = packageManager
                  .getPackageInfo("", 0);
               PackageInfo packageInfoAlt = packageManager
                  .getPackageInfo("", 0);
               String versionName = packageInfo.versionName;
               status.putString("", versionName);
               status.putString(
                  "",
                  packageInfoAlt.versionName);
            } catch (Throwable e) {
               // do nothing
            }
         }

         UploadLauncher.start(status, config,
            new UploadLauncher.ResultCallback() {
               @Override
               public void onResult(int result) {
                  // A result of 0 clears the failure count and bumps the order; any other result
                  // stores the count passed in plus one, so a count of 2 becomes 3.
                  if (result == 0) {
                     PrefsStore.putIntInto("kc3", 0,
                        editor);
                     int order =
                        prefs.getInt("kc5", 0);
                     PrefsStore.putIntInto("kc5",
                        order + 1, editor);
                  } else {
                     PrefsStore.putIntInto("kc3",
                        count + 1, editor);
                  }
                  editor.apply();
               }
            });
      }

      // Commits the report time; the callback later applies its own changes on the same editor.
      editor.apply();
   }

}

/*
 * Runs one configuration sync and reports it to analytics. Without a network connection it returns
 * false and records nothing. Otherwise it logs a start event, fetches ConfigData over HTTP with
 * the listener from ScheduleManager, and logs an end event carrying the result code. Only when the
 * keyword CRC32 differs from the stored one does it save the token, the CRC and the keywords to
 * preferences and send a package-local broadcast. The returned Boolean is what ScheduleManager
 * uses to choose between a retry and a regular interval.
 */
package app.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Map;
import java.util.concurrent.Callable;

import ms.config.ConfigFacade;
import ms.config.UserTagConfig;
import ms.app.AppContext;
import ms.fetch.ConfigData;
import ms.fetch.ConfigFetcher;
import ms.fetch.ConfigRequest;
import app.net.HttpTask;
import app.net.Result;
import ms.util.NetworkUtil;
import ms.prefs.PrefsUtil;
import ms.stats.Analytics;

public class ConfigSyncTask implements Callable<Boolean> {

    public PersistableBundleCompat extras;

    public ConfigSyncTask(PersistableBundleCompat bundleCompat) {
        extras = bundleCompat;
    }

    public Boolean execute() {
        final Context context = AppContext.get();
        if (!NetworkUtil.isConnected(context)) {
            return false;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString("name_s", "eStart");
        // Extras are null when the job was started without any, and the start event then lacks
        // schedule and source fields.
        if (null != extras) {
            eventBundle.putLong("schedule_time_l", extras.getLong("schedule_time_l", 0));
            eventBundle.putString("from_source_s", extras.getString("from_source_s", ""));
        }
        Analytics.tracker.track(eventBundle);

        final UserTagConfig listener = ScheduleManager.getInstance().getListener();
        Result<ConfigData> result = new HttpTask<>(context,
                new ConfigRequest(context,listener),
                new ConfigFetcher(context)).execute();

        eventBundle = new Bundle();
        boolean success = false;

        // Code 0 counts as success even when data is null or has no keywords; nothing is saved in
        // that case.
        if (result.code == 0) {
            success = true;
            ConfigData data = result.value;
            if (data != null && data.keywords != null && !data.keywords.isEmpty()) {
                eventBundle.putString("text_s",data.text);
                // With no stored value the default is 0, so a first sync saves unless the server's
                // CRC is itself 0.
                int prevKeywordCrc32 = PrefsUtil.getInt(context, "loki_zc_pref", "n_key_word_crc32", 0);
                if (data.keywordCrc32 == prevKeywordCrc32) {
                    eventBundle.putString("crc32_change_s", "false");
                } else {
                    eventBundle.putString("crc32_change_s", "true");
                    Analytics.reportKeywords(data.keywords);
                    saveResult(context, data);

                    //说明关键词发生了变化，需要发送广播
                    Intent intent = new Intent(ConfigFacade.CLIENT_UUID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }

            } else if (data != null) {
                eventBundle.putString("text_s",data.text);
            }
        }

        eventBundle.putString("name_s", "eEnd");
        eventBundle.putString("result_code_s", result.code + "");
        Analytics.tracker.track(eventBundle);
        return success;
    }

    public final void saveResult(Context context, ConfigData data) {
        Bundle prefs = new Bundle();
        String token = data.token;
        if (token != null) {
            prefs.putString("n_token", token);
        }

        // The CRC is written before the keyword prefs are cleared and rewritten. The caller
        // guarantees data.keywords is non-null and non-empty.
        prefs.putInt("n_key_word_crc32", data.keywordCrc32);
        PrefsUtil.putAll(context, "loki_zc_pref", prefs);
        // Clearing first drops keywords that are missing from the new map, so the stored set
        // matches the server exactly.
        PrefsUtil.clear(context, "loki_kws_pref");
        prefs = new Bundle();
        for (Map.Entry<String, String> entry : data.keywords.entrySet()) {
            prefs.putString(entry.getKey(), entry.getValue());
        }

        PrefsUtil.putAll(context, "loki_kws_pref", prefs);
    }

    @Override
    public Boolean call() {
        // Lets Bolts Task.call run the sync on an executor.
        return execute();
    }
}

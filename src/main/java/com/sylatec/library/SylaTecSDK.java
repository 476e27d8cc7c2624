/*
 * Builds analytics events for a game and sends them to several logging backends. Most log methods
 * fill an Android Bundle with the app id, an account id and placeholder level and server values,
 * using the orUnknown, levelOrDefault and accountIdOrCid helpers. They then pass it with a fixed
 * numeric event id to the shared gameOpeLogger, which the static initializer obtains from SdkEntry
 * before any method can run. Other paths go straight to Adjust or, once SylaTecInitProvider
 * reports it initialized, to Flurry. State shared across calls includes the cached screen
 * resolution, the status collector and the per-ad-type show times that later ad click and close
 * events read.
 */
package com.sylatec.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.flurry.android.FlurryAgent;
import com.sylatec.library.util.CurrencyTypeCheckUtils;
import com.sylatec.library.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import ms.app.AppContext;
import ms.build.BuildInfo;
import app.analytics.EventTracker;
import app.config.SdkEntry;
import app.loader.Facade;
import ms.logging.Registry;
import ms.stream.StreamUtil;
import ms.upload.AdConsentUploader;
import ms.codec.ByteCodec;
import ms.utils.CountryLookup;
import ms.utils.EuropeCheck;
import ms.utils.PersonalAdStatus;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class SylaTecSDK {
    private static final String tag = "SylatecSDK";
    /**
     * Set once in the static block at class load. Because the field is public and static,
     * reassigning it redirects every event logged through this class.
     */
    public static Registry gameOpeLogger;
    /**
     * Lazily filled by getResolution and kept for the life of the process.
     */
    public static String resolution;
    /**
     * Written by setStatusCollector, which also registers the same instance with EventTracker.
     */
    public static UnityStatusCollectorInterface statusCollector;


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either input yields "unknown".
     */
    public static String orUnknown(String value) {
        return TextUtils.isEmpty(value) ? "unknown" : value;
    }

    /**
     * Used for account level fields; null or empty becomes "-1". Most callers pass "", so the
     * logged level is "-1" unless logLogin receives a real level.
     */
    public static String levelOrDefault(String value) {
        return TextUtils.isEmpty(value) ? "-1" : value;
    }

    // Falls back to the client id when no account id is given
    public static String accountIdOrCid(String value) {
        // Called with "" almost everywhere, so most events carry BuildInfo.cid(). Only logLogin
        // and logRegister can supply a caller-chosen id.
        return TextUtils.isEmpty(value) ? BuildInfo.cid() : value;
    }

    /**
     * Maps 0, 1 and 2 to "O", "M" and "F". Any other value, such as 3 or -1, throws and aborts the
     * caller before anything is logged.
     */
    public static String genderCode(int type) {
        switch (type) {
            case 0:
                return "O";
            case 1:
                return "M";
            case 2:
                return "F";
            default:
                throw new IllegalArgumentException("illegal gender type " + type);
        }
    }

    /**
     * Shared by logPaySuccess and logSubscribe. Account, level and server fields are always the
     * fallback values, because the helpers here get "" rather than caller data.
     */
    public static void logPayment(String transaction_id, String payment_type, String currency_type, double real_coin_num, long virtual_coin_num, String iap_name, long iap_num) {
        // A currency string that CurrencyTypeCheckUtils rejects is logged as "unknown", not passed
        // through.
        currency_type = CurrencyTypeCheckUtils.isValidCurrencyType(currency_type) ? currency_type : "unknown";
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("transaction_id_s", SylaTecSDK.orUnknown(transaction_id));
        bundle.putString("payment_type_s", SylaTecSDK.orUnknown(payment_type));
        bundle.putString("currency_type_s", SylaTecSDK.orUnknown(currency_type));
        bundle.putDouble("real_coin_num_d", real_coin_num);
        bundle.putLong("virtual_coin_num_l", virtual_coin_num);
        bundle.putString("iap_name_s", SylaTecSDK.orUnknown(iap_name));
        bundle.putLong("iap_num_l", iap_num);
        bundle.putString("account_level_s", SylaTecSDK.levelOrDefault(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        SylaTecSDK.gameOpeLogger.log(84047477, bundle);
    }

    /**
     * Sent only the first time the main page is shown, through logMainPageShow.
     */
    public static void logAppAccount() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        SylaTecSDK.gameOpeLogger.log(84048501, bundle);
    }

    public static void logBuy(String itemName) {
        // Convenience overload that logs a single item with a total price of 0.0.
        SylaTecSDK.logBuy(itemName, 1L, 0.0D);
    }

    /**
     * Shares event id 84047733 with logSell. The two are told apart only by the deal_type_s value.
     */
    public static void logBuy(String itemName, long itemNum, double itemTotalPrice) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("item_name_s", SylaTecSDK.orUnknown(itemName));
        bundle.putLong("item_num_l", itemNum);
        bundle.putDouble("item_total_price_d", itemTotalPrice);
        bundle.putString("account_level_s", SylaTecSDK.levelOrDefault(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("deal_type_s", "buy");
        SylaTecSDK.gameOpeLogger.log(84047733, bundle);
    }

    public static void logByAdjust(String eventToken) {
        // The token goes to Adjust unchanged, with no callback or revenue fields attached.
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public static void logByFacebook(String tag, Bundle bundle) {
    }

    public static void logByFlurry(String logContent) {
        // Events are silently dropped until SylaTecInitProvider has set flurryInitialized, so
        // calls made before initialization are lost.
        if (SylaTecInitProvider.flurryInitialized) {
            FlurryAgent.logEvent(logContent);
        }

    }

    public static void logByFlurry(String logContent, HashMap<String, String> map) {
        // Same initialization gate as the single-argument form, with the map sent as event
        // parameters.
        if (SylaTecInitProvider.flurryInitialized) {
            FlurryAgent.logEvent(logContent, map);
        }

    }

    public static void logClick(String eventName) {
        SylaTecSDK.logClick(eventName, null);
    }

    /**
     * A non-null extra Bundle is modified in place: any existing name_s entry in the caller's
     * bundle is overwritten with eventName.
     */
    public static void logClick(String eventName, Bundle extra) {
        if (extra == null) {
            extra = new Bundle();
        }

        extra.putString("name_s", eventName);
        SylaTecSDK.gameOpeLogger.log(67262581, extra);
    }

    public static void logCoreClick(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        SylaTecSDK.gameOpeLogger.log(84028277, bundle);
    }

    public static void logCoreOperation(String eventName, String operation) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        bundle.putString("status_s", operation);
        SylaTecSDK.gameOpeLogger.log(84027509, bundle);
    }

    public static void logCoreShow(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        SylaTecSDK.gameOpeLogger.log(84027765, bundle);
    }

    /**
     * The check below throws only when the string neither starts with '{' nor ends with '}'. For
     * example, "{abc" passes because it starts with '{'.
     */
    public static void logCustomEvent(String name, String customParamsJson) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(customParamsJson)) {
            if (!customParamsJson.startsWith("{") && !customParamsJson.endsWith("}")) {
                throw new IllegalArgumentException("customParamsJson must be JSON format");
            }

            // Any '{' after index 0 counts as a nested JSON object, so "{\"a\":{\"b\":1}}" is
            // rejected while "{\"a\":1}" passes.
            if (customParamsJson.lastIndexOf('{') > 0) {
                throw new IllegalArgumentException("customParamsJson can not contains another JSON String");
            }

            // The JSON text is stored as one string value and is not parsed here.
            bundle.putString("custom_params_s", customParamsJson);
        }

        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("name_s", SylaTecSDK.orUnknown(name));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        SylaTecSDK.gameOpeLogger.log(84047221, bundle);
    }

    /**
     * Each argument is stored as given. Unlike most events, no fallback values are applied and no
     * app or account fields are added.
     */
    public static void logDebug(String name, String action, String text, String resultCode, String flag) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("action_s", action);
        bundle.putString("text_s", text);
        bundle.putString("result_code_s", resultCode);
        bundle.putString("flag_s", flag);
        SylaTecSDK.gameOpeLogger.log(67247477, bundle);
    }

    /**
     * Passes the caller's id and bundle straight to the logger without adding any common fields.
     */
    public static void logEvent(int eventId, Bundle bundle) {
        SylaTecSDK.gameOpeLogger.log(eventId, bundle);
    }

    /**
     * The three GDPR methods share event id 84028021 and differ only in action_s: "agree",
     * "disagree" or "page_show".
     */
    public static void logGdprAgree() {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", "agree");
        SylaTecSDK.gameOpeLogger.log(84028021, bundle);
    }

    public static void logGdprDisagree() {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", "disagree");
        SylaTecSDK.gameOpeLogger.log(84028021, bundle);
    }

    public static void logGdprPageShow() {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", "page_show");
        SylaTecSDK.gameOpeLogger.log(84028021, bundle);
    }

    public static void logLogin() {
        // With null arguments, the account id falls back to the client id and the level to "-1".
        SylaTecSDK.logLogin(null, null);
    }

    public static void logLogin(String accountId, String accountLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(accountId));
        bundle.putString("account_level_s", SylaTecSDK.levelOrDefault(accountLevel));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        SylaTecSDK.gameOpeLogger.log(84048245, bundle);
    }

    public static void logMainPageShow() {
        // The account event goes out only on the first call. The flag is set after both events, so
        // if either log call throws, the next call treats the page as first-entered again.
        if (SharedPrefUtil.isFirstEnterMainPage()) {
            SylaTecSDK.logAppAccount();
            SylaTecSDK.logServerInfo();
            SharedPrefUtil.enterMainPage();
        } else {
            SylaTecSDK.logServerInfo();
        }

    }

    /**
     * The caller supplies the duration, and it is logged unchanged.
     */
    public static void logPageDurationEvent(long duration) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "page_duration");
        bundle.putLong("duration_l", duration);
        SylaTecSDK.gameOpeLogger.log(67240565, bundle);
    }

    public static void logPaySuccess(String transactionId, String paymentType, String currencyType, double realCoinNum, long virtualCoinNum, String iapName, long iapNum) {
        SylaTecSDK.logPayment(transactionId, paymentType, currencyType, realCoinNum, virtualCoinNum, iapName, iapNum);
    }

    public static void logQuest(int questIndex, String questStatus, String questType, String questId, String questName, int progress, int times, long completeTime) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("quest_id_s", SylaTecSDK.orUnknown(questId));
        bundle.putString("quest_status_s", SylaTecSDK.orUnknown(questStatus));
        bundle.putString("quest_type_s", SylaTecSDK.orUnknown(questType));
        bundle.putString("account_level_s", SylaTecSDK.levelOrDefault(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("quest_name_s", SylaTecSDK.orUnknown(questName));
        bundle.putInt("quest_index_l", questIndex);
        bundle.putInt("progress_l", progress);
        bundle.putInt("times_l", times);
        bundle.putLong("complete_time_l", completeTime);
        SylaTecSDK.gameOpeLogger.log(84046965, bundle);
    }

    /**
     * Quest status "a" is used for begin, "c" for completed and "f" for failed. The completion
     * time is -1 whenever the caller gives none.
     */
    public static void logQuestBegin(int questIndex, String questType, String questId, String questName, int progress, int times) {
        SylaTecSDK.logQuest(questIndex, "a", questType, questId, questName, progress, times, -1L);
    }

    public static void logQuestBegin(int questIndex) {
        // The short form assumes quest type "main", with empty id and name (logged as "unknown")
        // and zero progress and times.
        SylaTecSDK.logQuest(questIndex, "a", "main", "", "", 0, 0, -1L);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times) {
        SylaTecSDK.logQuest(questIndex, "c", questType, questId, questName, progress, times, -1L);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times, long completeTime) {
        SylaTecSDK.logQuest(questIndex, "c", questType, questId, questName, progress, times, completeTime);
    }

    public static void logQuestCompleted(int questIndex) {
        SylaTecSDK.logQuest(questIndex, "c", "main", "", "", 0, 0, -1L);
    }

    public static void logQuestCompleted(int questIndex, long completeTime) {
        SylaTecSDK.logQuest(questIndex, "c", "main", "", "", 0, 0, completeTime);
    }

    public static void logQuestFailed(int questIndex, String questType, String questId, String questName, int progress, int times) {
        SylaTecSDK.logQuest(questIndex, "f", questType, questId, questName, progress, times, -1L);
    }

    public static void logQuestFailed(int questIndex) {
        SylaTecSDK.logQuest(questIndex, "f", "main", "", "", 0, 0, -1L);
    }

    /**
     * genderCode runs while the bundle is being built, so an out-of-range gender throws and no
     * register event is logged.
     */
    public static void logRegister(String accountId, String accountType, int age, int gender) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(accountId));
        bundle.putString("account_type_s", SylaTecSDK.orUnknown(accountType));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putLong("age_l", age);
        bundle.putString("gender_s", SylaTecSDK.genderCode(gender));
        SylaTecSDK.gameOpeLogger.log(84047989, bundle);
    }

    public static void logSell(String itemName, long itemNum, double itemTotalPrice) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("item_name_s", SylaTecSDK.orUnknown(itemName));
        bundle.putLong("item_num_l", itemNum);
        bundle.putDouble("item_total_price_d", itemTotalPrice);
        bundle.putString("account_level_s", SylaTecSDK.levelOrDefault(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("deal_type_s", "sell");
        SylaTecSDK.gameOpeLogger.log(84047733, bundle);
    }

    public static void logSubscribe(String transactionId, String paymentType, String currencyType, double realCoinNum) {
        // Subscriptions reuse the payment event with item name "MEMBERSHIP" and zero virtual coins
        // and item count.
        SylaTecSDK.logPayment(transactionId, paymentType, currencyType, realCoinNum, 0L, "MEMBERSHIP", 0L);
    }

    public static void setPersonalizedAdAgree(boolean agree) {
        AdConsentUploader.setPersonalAdAgree(AppContext.getContext(), agree);
    }

    /**
     * Stores the collector and registers it with EventTracker. The static field is overwritten on
     * each call.
     */
    public static void setStatusCollector(UnityStatusCollectorInterface instance) {
        SylaTecSDK.statusCollector = instance;
        EventTracker.getInstance().addStatusCollector(instance);
    }

    public static void shareText(@NonNull final String dialogTitle, @Nullable final String subject, @Nullable final String content) {
        // The first null check avoids posting work when no activity is tracked.
        final Activity activity = SylaTecInitProvider.currentActivity;
        if (activity == null) {
            Log.i(SylaTecSDK.tag, "St: a is n");
        } else {
            Runnable shareTask = new Runnable() {
                @Override
                public void run() {
                    // The activity is read again inside the task because the posted task may run
                    // after the tracked activity has changed or become null.
                    Activity activity1 = SylaTecInitProvider.currentActivity;
                    if (activity1 == null) {
                        Log.i(SylaTecSDK.tag, "sT2: a is n");
                    } else {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        if (!TextUtils.isEmpty(subject)) {
                            share.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }

                        if (!TextUtils.isEmpty(content)) {
                            share.putExtra(Intent.EXTRA_TEXT, content);
                        }

                        // createChooser wraps the send intent so the system always shows a picker
                        // titled dialogTitle.
                        activity1.startActivity(Intent.createChooser(share, dialogTitle));
                        Log.i(SylaTecSDK.tag, "sT");
                    }
                }
            };
            // On the main thread the task runs at once. Otherwise it is posted through the
            // activity captured at call time, since startActivity must run on the UI thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                shareTask.run();
            } else {
                activity.runOnUiThread(shareTask);
            }

        }
    }

    public static String getCID() {
        return BuildInfo.cid();
    }

    public static String getChannelID() {
        return BuildInfo.channelId();
    }

    // Uptime of the last content show, per ad type
    public static HashMap<String, Long> adShowTimes = new HashMap<>();

    /**
     * Records the show time for adType after logging, so a later click or close for the same type
     * can report elapsed time.
     */
    public static void logAdvContentShow(String place, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("trigger_s", SylaTecSDK.orUnknown(place));
        bundle.putString("ad_type_s", SylaTecSDK.orUnknown(adType));
        bundle.putString("status_s", SylaTecSDK.orUnknown("content_show"));
        SylaTecSDK.gameOpeLogger.log(84038773, bundle);
        adShowTimes.put(adType, SystemClock.uptimeMillis());
    }

    public static void logAdvContentClick(String place, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("trigger_s", SylaTecSDK.orUnknown(place));
        bundle.putString("ad_type_s", SylaTecSDK.orUnknown(adType));
        bundle.putString("status_s", SylaTecSDK.orUnknown("content_click"));
        // Example: a show at uptime 10000 ms and a click at 13500 ms log take_l = 3500. With no
        // earlier show for this type, take_l is omitted.
        Long showTime = adShowTimes.get(adType);
        if (showTime != null) {
            bundle.putLong("take_l", SystemClock.uptimeMillis() - showTime);
        }

        SylaTecSDK.gameOpeLogger.log(84038773, bundle);
    }

    public static void logAdvReady(String place, String adType, int isReady) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("trigger_s", SylaTecSDK.orUnknown(place));
        bundle.putString("ad_type_s", SylaTecSDK.orUnknown(adType));
        bundle.putInt("is_ready_l", isReady);
        bundle.putString("status_s", SylaTecSDK.orUnknown("ready"));
        SylaTecSDK.gameOpeLogger.log(84038773, bundle);
    }

    public static void logAdvOpen(String place, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("trigger_s", SylaTecSDK.orUnknown(place));
        bundle.putString("ad_type_s", SylaTecSDK.orUnknown(adType));
        bundle.putString("status_s", SylaTecSDK.orUnknown("open"));
        SylaTecSDK.gameOpeLogger.log(84038773, bundle);
    }

    public static void logAdvClose(String place, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("trigger_s", SylaTecSDK.orUnknown(place));
        bundle.putString("ad_type_s", SylaTecSDK.orUnknown(adType));
        bundle.putString("status_s", SylaTecSDK.orUnknown("close"));
        // The show entry is never removed, so a close measures from the most recent show of that
        // type, even after a click.
        Long showTime = adShowTimes.get(adType);
        if (showTime != null) {
            bundle.putLong("take_l", SystemClock.uptimeMillis() - showTime);
        }

        SylaTecSDK.gameOpeLogger.log(84038773, bundle);
    }

    /**
     * The ad type is fixed as "reward", and adShowTimes is neither read nor updated.
     */
    public static void logAdvRewarded(String place) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("trigger_s", SylaTecSDK.orUnknown(place));
        bundle.putString("ad_type_s", SylaTecSDK.orUnknown("reward"));
        bundle.putString("status_s", SylaTecSDK.orUnknown("rewarded"));
        SylaTecSDK.gameOpeLogger.log(84038773, bundle);
    }

    public static String getResolution() {
        // Computed on first use only. If the WindowManager is missing, null is returned and not
        // cached, so the next call tries again.
        if (resolution == null) {
            WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return null;
            }

            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Built as width then height in pixels, for example "1080x2340". The value can depend
            // on the device's orientation at first call.
            resolution = width + "x" + height;
        }

        return resolution;
    }

    /**
     * Called from logMainPageShow on every main page show. The resolution may be null when no
     * WindowManager is available.
     */
    public static void logServerInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppContext.getAppId());
        bundle.putString("account_id_s", SylaTecSDK.accountIdOrCid(""));
        bundle.putString("server_id_s", SylaTecSDK.orUnknown(""));
        bundle.putString("resolution_s", SylaTecSDK.getResolution());
        SylaTecSDK.gameOpeLogger.log(84048757, bundle);
    }

    public static String getCloudAttributeValue(String attributeName, String defaultValue) {
        // Thin delegate. The default value's handling for missing attributes is up to Facade.
        return Facade.getValue(attributeName, defaultValue);
    }

    /**
     * Returns the file's text decoded as UTF-8, or "" when the stream is null or any exception
     * occurs. The stream is closed in every case.
     */
    public static String getCloudFileContent(String fileName) {
        InputStream stream = null;

        String result;
        try {
            stream = Facade.openStream(AppContext.getContext(), fileName);
            if (stream != null) {
                result = StreamUtil.readString(stream, "utf8");
                return result;
            }

            result = "";
        } catch (Exception e) {
            result = "";
            return result;
        } finally {
            StreamUtil.close(stream);
        }

        return result;
    }

    public static boolean isEurope() {
        // The country code from CountryLookup is the default. In non-debuggable builds it is the
        // only source.
        String countryCode = CountryLookup.countryCode(AppContext.getContext());
        // Debuggable builds may override the country code from a properties file on external storage
        if (SylaTecInitProvider.appDebuggable) {
            try {
                File overrideFile = new File(Environment.getExternalStorageDirectory(), ByteCodec.decode(new byte[]{-42, 22, 54, -122, 38, -106, 39, 70, -11, 71, 86, 55, 71, -30, 7, 39, -10, 7}));
                if (overrideFile.exists()) {
                    Properties properties = new Properties();
                    try (FileInputStream in = new FileInputStream(overrideFile)) {
                        properties.load(in);
                    }
                    // Only a non-empty country_code property replaces the looked-up code. If the
                    // file is missing or unreadable, or the property is blank, the lookup value is
                    // kept.
                    String property = properties.getProperty("country_code", null);
                    Log.i(SylaTecSDK.tag, "iE: " + property);
                    if (!TextUtils.isEmpty(property)) {
                        countryCode = property;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The final decision rests entirely on EuropeCheck applied to whichever code was chosen
        // above.
        return EuropeCheck.isEurope(countryCode);
    }

    /**
     * Reads the stored consent state through PersonalAdStatus, the counterpart of
     * setPersonalizedAdAgree.
     */
    public static boolean isPersonalizedAdEnable() {
        return PersonalAdStatus.isEnabled(AppContext.getContext());
    }

    static {
        // Runs when the class is first used, so the logger is in place before any static log
        // method can be reached.
        SylaTecSDK.gameOpeLogger = SdkEntry.getNamedManager("GameOpe");
    }
}

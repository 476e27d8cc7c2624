/*
 * Static entry points for script code forward flat arguments to SylaTecSDK. JSON parameter strings
 * are turned into native types in one of two ways: jsonToBundle builds a typed Bundle for the
 * Facebook, click and numbered-event calls, while logByFlurry builds a string-only map itself.
 * Fewer-argument SylaTecSDK overloads are reached through separately named methods such as
 * logQuestBeginWithIndex or logClickNoParams. The debug flag is read from a static field on every
 * call, so changing it affects the next call; the ID getters, logCore* and logDebug never log.
 */
package com.sylatec.library;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge exposed to script callers: every method forwards to SylaTecSDK, and most echo
 * their arguments to logcat only when SylaTecInitProvider.appDebuggable is set.
 */
public class SylatecSDKJSAPI {
    // Converts a JSON array of {"key": ..., "value": ...} objects into a Bundle.
    public static Bundle jsonToBundle(String json) {
        // The Bundle is created before parsing so that whatever was added before a failure is
        // still returned: for [{"key":"a","value":1},{"key":"b"}] the missing "value" throws
        // JSONException at index 1 and the result holds only a=1.
        final Bundle bundle = new Bundle();

        try {
            JSONArray array = new JSONArray(json);
            int len = array.length();
            JSONObject pair;
            for (int i = 0; i < len; i++) {
                pair = array.getJSONObject(i);
                String key = pair.getString("key");
                // The runtime class comes from the JSON parser: 3 arrives as Integer, 5000000000
                // as Long and 1.5 as Double, while a JSON null, nested object or nested array
                // matches no branch below.
                Object value = pair.get("value");

                // Exact class comparison picks the Bundle setter, so each key is stored under the
                // type that matches its JSON literal and readers must call the matching getter.
                Class clazz = value.getClass();
                if (clazz == String.class) {
                    bundle.putString(key, (String) value);
                } else if (clazz == Integer.class) {
                    bundle.putInt(key, (Integer) value);
                } else if (clazz == Long.class) {
                    bundle.putLong(key, (Long) value);
                } else if (clazz == Double.class) {
                    // Doubles are narrowed and stored as float, so readers must use getFloat;
                    // precision drops past about seven significant digits, e.g. 123456789.5
                    // becomes 1.23456792E8.
                    bundle.putFloat(key, ((Double) value).floatValue());
                } else if (clazz == Boolean.class) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    // This IllegalArgumentException is not a JSONException, so the catch below
                    // does not handle it and it propagates through the calling log method, which
                    // then never reaches SylaTecSDK.
                    throw new IllegalArgumentException("Not support value type, " + key + ", " + value);
                }
            }
        } catch (JSONException ex) {
            // Malformed JSON is logged at error level whatever the debug flag; if the text itself
            // fails to parse the returned Bundle is empty, otherwise it holds the pairs read
            // before the failure.
            Log.e("SylatecSDKJSAPI", "convertJson2Bundle: ", ex);
        }

        return bundle;
    }
    /**
     * Identifier getters forward without any debug logging.
     */
    public static String getCID() {
        return SylaTecSDK.getCID();
    }

    public static String getChannelID() {
        return SylaTecSDK.getChannelID();
    }

    /**
     * The fallback is passed through untouched; any choice between the stored attribute and
     * defaultValue is made by SylaTecSDK.
     */
    public static String getCloudAttributeValue(String name, String defaultValue) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "getCloudAttributeValue() called with: attribute = [" + name + "], defaultValue = [" + defaultValue + "]");
        return SylaTecSDK.getCloudAttributeValue(name, defaultValue);
    }

    public static String getCloudFileContent(String fileName) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "getCloudFileContent() called with: fileName = [" + fileName + "]");
        return SylaTecSDK.getCloudFileContent(fileName);
    }

    public static boolean isEurope() {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "isEurope() called");
        return SylaTecSDK.isEurope();
    }

    public static boolean isPersonalizedAdEnable() {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "isPersonalizedAdEnable() called");
        return SylaTecSDK.isPersonalizedAdEnable();
    }

    public static void logAdvClose(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logAdvClose() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvClose(trigger, advType);
    }

    public static void logAdvContentClick(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logAdvContentClick() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvContentClick(trigger, advType);
    }

    public static void logAdvContentShow(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logAdvContentShow() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvContentShow(trigger, advType);
    }

    public static void logAdvOpen(String trigger, String advType) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logAdvOpen() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvOpen(trigger, advType);
    }

    /**
     * isReady stays an int here and is handed over unchanged rather than converted to a boolean.
     */
    public static void logAdvReady(String trigger, String advType, int isReady) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logAdvReady() called with: trigger = [" + trigger + "], advType = [" + advType + "], isReady = [" + isReady + "]");
        SylaTecSDK.logAdvReady(trigger, advType, isReady);
    }

    public static void logAdvRewarded(String trigger) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logAdvRewarded() called with: trigger = [" + trigger + "]");
        SylaTecSDK.logAdvRewarded(trigger);
    }

    public static void logBuy(String itemName, int itemNum, float itemTotalPrice) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logBuy() called with: itemName = [" + itemName + "], itemNum = [" + itemNum + "], itemTotalPrice = [" + itemTotalPrice + "]");
        SylaTecSDK.logBuy(itemName, itemNum, itemTotalPrice);
    }

    /**
     * Distinct name maps to the single-argument SylaTecSDK.logBuy overload.
     */
    public static void logBuyWithItemName(String itemName) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logBuyWithItemName() called with: itemName = [" + itemName + "]");
        SylaTecSDK.logBuy(itemName);
    }

    public static void logByAdjust(String eventToken) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logByAdjust() called with: eventToken = [" + eventToken + "]");
        SylaTecSDK.logByAdjust(eventToken);
    }

    /**
     * paramsAsJson must be an array of {"key","value"} objects; unparsable text still sends the
     * event with an empty or partial Bundle, but an unsupported value type stops the call.
     */
    public static void logByFacebook(String eventName, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logByFacebook() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        SylaTecSDK.logByFacebook(eventName, jsonToBundle(paramsAsJson));
    }

    public static void logByFlurry(String eventName, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logByFlurry() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");

        // Filled by its own loop instead of jsonToBundle because the SDK takes string values here.
        final HashMap<String, String> params = new HashMap<>();

        try {
            JSONArray array = new JSONArray(paramsAsJson);
            int len = array.length();
            JSONObject pair;
            for (int i = 0; i < len; i++) {
                pair = array.getJSONObject(i);
                // getString turns non-string values into text, so 3 becomes "3" and true becomes
                // "true"; with a repeated key the later pair overwrites the earlier one.
                params.put(pair.getString("key"), pair.getString("value"));
            }
        } catch (JSONException e) {
            // Pairs read before the bad element stay in the map and the event is still sent below.
            Log.e("SylatecSDKJSAPI", "logByFlurry: ", e);
        }

        // Called even when params is empty, e.g. for "[]" or text that fails to parse.
        SylaTecSDK.logByFlurry(eventName, params);
    }

    /**
     * Reaches the no-map logByFlurry overload, so no JSON is parsed.
     */
    public static void logByFlurryNoParams(String eventName) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logByFlurryNoParams() called with: eventName = [" + eventName + "]");
        SylaTecSDK.logByFlurry(eventName);
    }

    public static void logClick(String name, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logClick() called with: name = [" + name + "], paramsAsJson = [" + paramsAsJson + "]");
        // Same key/value array format and failure behavior as logByFacebook.
        SylaTecSDK.logClick(name, jsonToBundle(paramsAsJson));
    }

    public static void logClickNoParams(String name) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logClick() called with: name = [" + name + "]");
        SylaTecSDK.logClick(name);
    }

    /**
     * The three logCore* methods and logDebug skip the debug log and forward their strings
     * unchanged.
     */
    public static void logCoreClick(String eventName) {
        SylaTecSDK.logCoreClick(eventName);
    }

    public static void logCoreOperation(String eventName, String operation) {
        SylaTecSDK.logCoreOperation(eventName, operation);
    }

    public static void logCoreShow(String eventName) {
        SylaTecSDK.logCoreShow(eventName);
    }

    public static void logCustomEvent(String eventName, String customParamsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logCustomEvent() called with: name = [" + eventName + "], customParamsJson = [" + customParamsJson + "]");
        // Unlike the other JSON-taking methods, the custom parameter string is passed on raw and
        // not parsed here.
        SylaTecSDK.logCustomEvent(eventName, customParamsJson);
    }

    public static void logDebug(String name, String action, String text, String resultCode, String flag) {
        SylaTecSDK.logDebug(name, action, text, resultCode, flag);
    }

    public static void logEvent(int eventId, String paramsAsJson) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logEvent() called with: eventName = [" + eventId + "], paramsAsJson = [" + paramsAsJson + "]");
        // Events are identified by a numeric id; the parameters go through jsonToBundle, so an
        // unsupported value type stops the call.
        SylaTecSDK.logEvent(eventId, jsonToBundle(paramsAsJson));
    }

    public static void logGdprAgree() {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logGdprAgree() called");
        SylaTecSDK.logGdprAgree();
    }

    public static void logGdprDisagree() {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logGdprDisagree() called");
        SylaTecSDK.logGdprDisagree();
    }

    public static void logGdprPageShow() {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logGdprPageShow() called");
        SylaTecSDK.logGdprPageShow();
    }

    public static void logLogin(String account, String level) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logLogin() called with: accountId = [" + account + "], accountLevel = [" + level + "]");
        SylaTecSDK.logLogin(account, level);
    }

    /**
     * Reaches the no-argument logLogin overload.
     */
    public static void logLoginNoParam() {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logLoginNoParam() called");
        SylaTecSDK.logLogin();
    }

    public static void logMainPageShow() {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logMainPageShow() called");
        SylaTecSDK.logMainPageShow();
    }

    public static void logPaySuccess(String transactionId, String paymentType, String currencyType, float realCoinNum, int virtualCoinNum, String iapName, int iapNum) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logPaySuccess() called with: transactionId = [" + transactionId + "], paymentType = [" + paymentType + "], currencyType = [" + currencyType + "], realCoinNum = [" + realCoinNum + "], virtualCoinNum = [" + virtualCoinNum + "], iapName = [" + iapName + "], iapNum = [" + iapNum + "]");
        // All seven payment fields pass through unchanged; realCoinNum is a float and
        // virtualCoinNum and iapNum are ints.
        SylaTecSDK.logPaySuccess(transactionId, paymentType, currencyType, realCoinNum, virtualCoinNum, iapName, iapNum);
    }

    public static void logQuestBegin(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestBegin() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        SylaTecSDK.logQuestBegin(questIndex, questType, questId, questName, progress, times);
    }

    /**
     * Reaches the single-argument logQuestBegin overload; the same pattern holds for the completed
     * and failed WithIndex methods.
     */
    public static void logQuestBeginWithIndex(int questIndex) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestBeginWithIndex() called with: questIndex = [" + questIndex + "]");
        SylaTecSDK.logQuestBegin(questIndex);
    }

    /**
     * One of three logQuestCompleted overloads in this class, chosen by argument count (2, 6 or
     * 7); the index-only form is exposed as logQuestCompletedWithIndex.
     */
    public static void logQuestCompleted(int questIndex, int completeTime) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestCompleted() called with: questIndex = [" + questIndex + "], completeTime = [" + completeTime + "]");
        SylaTecSDK.logQuestCompleted(questIndex, completeTime);
    }

    public static void logQuestCompletedWithIndex(int questIndex) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestCompletedWithIndex() called with: questIndex = [" + questIndex + "]");
        SylaTecSDK.logQuestCompleted(questIndex);
    }

    public static void logQuestFailed(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestFailed() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        SylaTecSDK.logQuestFailed(questIndex, questType, questId, questName, progress, times);
    }

    public static void logQuestFailedWithIndex(int questIndex) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestFailedWithIndex() called with: questIndex = [" + questIndex + "]");
        SylaTecSDK.logQuestFailed(questIndex);
    }

    public static void logRegister(String accountId, String accountType, int age, int gender) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logRegister() called with: accountId = [" + accountId + "], accountType = [" + accountType + "], age = [" + age + "], gender = [" + gender + "]");
        SylaTecSDK.logRegister(accountId, accountType, age, gender);
    }

    public static void logSell(String itemName, int itemNum, float itemTotalPrice) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logSell() called with: itemName = [" + itemName + "], itemNum = [" + itemNum + "], itemTotalPrice = [" + itemTotalPrice + "]");
        SylaTecSDK.logSell(itemName, itemNum, itemTotalPrice);
    }

    public static void logSubscribe(String transactionId, String paymentType, String currencyType, float realCoinNum) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logSubscribe() called with: transactionId = [" + transactionId + "], paymentType = [" + paymentType + "], currencyType = [" + currencyType + "], realCoinNum = [" + realCoinNum + "]");
        SylaTecSDK.logSubscribe(transactionId, paymentType, currencyType, realCoinNum);
    }

    public static void setPersonalizedAdAgree(boolean agree) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "setPersonalizedAdAgree() called with: agree = [" + agree + "]");
        // Stores the consent choice through SylaTecSDK; isPersonalizedAdEnable reads the SDK's
        // view afterwards.
        SylaTecSDK.setPersonalizedAdAgree(agree);
    }

    public static void shareText(@NonNull String title, @Nullable String subject, @Nullable String message) {
        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "shareText() called with: shareDialogTitle = [" + title + "], title = [" + subject + "], content = [" + message + "]");
        // The nullability annotations are not checked here; null subject or message values reach
        // SylaTecSDK.shareText as given.
        SylaTecSDK.shareText(title, subject, message);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times) {

        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestCompleted() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");

        SylaTecSDK.logQuestCompleted(questIndex, questType, questId, questName, progress, times);

    }

    /**
     * Extends the six-argument form with completeTime, which also appears in its debug line.
     */
    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times, int completeTime) {

        if (SylaTecInitProvider.appDebuggable) Log.d("SylatecSDKJSAPI", "logQuestCompleted() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "], completeDuration = [" + completeTime + "]");

        SylaTecSDK.logQuestCompleted(questIndex, questType, questId, questName, progress, times, completeTime);

    }
}

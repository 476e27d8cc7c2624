/*
 * Collects app analytics events and routes them to four dispatchers through one shared singleton,
 * which screen, connectivity and time-tick broadcasts also drive. startTracking parses the config
 * JSON at once, then posts the rest of the setup to the main dispatcher. That task registers the
 * broadcast receiver, gathers parameter names by reflection and records install and version state,
 * then sets initialized and sends an "init" signal to each dispatcher. trackEvent builds an
 * AppEvent with buildEvent, which reads appInfo set by startTracking, and picks a dispatcher by
 * module name. Status collectors, extras providers and per-event counters are read when status
 * bundles and totals are built.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import ms.app.AppContext;
import ms.codec.PayloadCodec;
import app.config.ConfigAccessor;
import app.config.ConfigHolder;
import app.config.ConfigKey;
import app.config.SdkEntry;
import ms.events.AlexDispatcher;
import ms.events.AppDispatcher;
import ms.events.LogDispatcher;
import ms.events.WebDispatcher;
import ms.extras.ExtrasProviders;
import ms.fields.EventFields;
import ms.util.NetworkUtil;
import app.prefs.BundleUtils;
import app.prefs.DeviceIds;
import app.prefs.SamplingUtils;
import app.prefs.UsageTracker;
import ms.stats.ConfigWrapper;
import ms.stats.EventReporter;
import ms.triggers.StateTrigger;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    /**
     * Set only inside the posted task, after initialize() returns. It is volatile so the early
     * check in startTracking, on the caller's thread, sees the write.
     */
    public volatile boolean initialized;

    /**
     * Parsed from the JSON given to startTracking and null until then; buildEvent and the receiver
     * read it without a null check, so startTracking must run first.
     */
    public ConfigWrapper appInfo;

    /**
     * Filled by addStatusCollector and read in list order by buildStatusBundle.
     */
    public List<SdkEntry.StatusCollector> statusCollectors = new ArrayList<>();

    /**
     * 每个埋点的计数器
     */
    public SparseIntArray eventCounts = new SparseIntArray();

    /**
     * Filled during initialization with the values, not the names, of public String constants
     * whose field names start with EVENT_PARAM.
     */
    public Set<String> eventParamNames = Collections.synchronizedSet(new HashSet<String>());

    /**
     * elapsedRealtime taken at initialization if the screen was on then, else 0; a screen-off
     * reads it only when no screen-on start is pending.
     */
    public AtomicLong initialScreenOnTime = new AtomicLong(0);
    /**
     * elapsedRealtime of the latest screen-on while duration tracking is enabled; 0 means no
     * pending on-period, and screen-off resets it to 0 after measuring.
     */
    public AtomicLong screenOnTime = new AtomicLong(0);

    /**
     * Main queue: it runs the initialization task and receives flush scheduling, session timeout
     * checks and every event from modules other than the two routed to secondaryDispatcher.
     */
    public WebDispatcher dispatcher = WebDispatcher.create();
    public AppDispatcher secondaryDispatcher = AppDispatcher.create();
    public LogDispatcher stateTracker = LogDispatcher.createInstance();
    public AlexDispatcher sessionCounter = AlexDispatcher.createInstance();
    public ExtrasHandler bundleHandler = new ExtrasHandler();

    public EventTracker() {
    }

    /**
     * The holder class loads on the first call, so the shared instance is created lazily and once,
     * guarded by the JVM's class initialization.
     */
    public static EventTracker getInstance() {
        return SingletonHolder.getInstance();
    }

    public void setUserKey(String key) {
        dispatcher.sendStringMessage(key);
    }

    public WebDispatcher getDispatcher() {
        return dispatcher;
    }

    public AppDispatcher getSecondaryDispatcher() {
        return secondaryDispatcher;
    }

    public LogDispatcher getStateTracker() {
        return stateTracker;
    }

    public AlexDispatcher getSessionCounter() {
        return sessionCounter;
    }

    /**
     * Paired with onForeground, which calls cancelFlush on the same dispatcher.
     */
    public void onBackground() {
        if (dispatcher != null) {
            dispatcher.scheduleDelayedFlush();
        }
    }

    public void onForeground() {
        if (dispatcher != null) {
            dispatcher.cancelFlush();
        }
    }

    /**
     * Sums the latest stored count of each event id, e.g. {5:3, 9:4} gives 7; an empty array gives
     * 0. The int sum can overflow for very large counts.
     */
    public final int getTotalEventCount() {
        int count = 0;
        if (eventCounts != null) {
            for (int i = 0; i < eventCounts.size(); i++) {
                count += eventCounts.valueAt(i);
            }
        }
        return count;
    }

    /**
     * Merges the bundles of all status collectors, in registration order, and then those of the
     * extras providers into one bundle; on a key clash the later source wins, because putAll
     * overwrites.
     */
    public Bundle buildStatusBundle() {
        int size = statusCollectors.size();

        List<Bundle> bundles = new ArrayList<>(size);
        Bundle extras;
        for (int i = 0; i < size; i++) {
            try {
                extras = new Bundle(20);
                // The bundle joins the list before collectStatus runs, so keys written before a
                // checked exception are still merged.
                bundles.add(extras);
                statusCollectors.get(i).collectStatus(extras);
            } catch (Exception e) {
                // A runtime exception from a collector leaves the whole method; only checked
                // exceptions are swallowed, and the loop moves on to the next collector.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
            }
        }

        Bundle bundle = new Bundle();

        size = bundles.size();
        for (int i = 0; i < size; i++) {
            bundle.putAll(bundles.get(i));
        }

        // An exception from any provider or copy ends the provider loop silently, and the keys
        // merged from earlier providers stay in the result.
        try {
            Bundle providerBundle = new Bundle();
            Bundle copiedBundle = new Bundle();

            for (ExtrasProviders.Provider provider : ExtrasProviders.getAll()) {
                provider.fill(providerBundle, AppContext.getContext());
                BundleUtils.copyBundle(copiedBundle, providerBundle);
                bundle.putAll(copiedBundle);
                // providerBundle is reused, so it must be cleared here or one provider's keys would
                // leak into the next copy.
                providerBundle.clear();
            }
        } catch (Exception ignored) {
        }

        return bundle;
    }

    /**
     * Parsing happens on the caller's thread before any task is posted, so a bad configJson fails
     * this call and leaves tracking uninitialized. Everything else runs later on the main
     * dispatcher.
     */
    public void startTracking(final String configJson) {
        // try init config , if error , throw runtime exception
        if (!ConfigKey.ENABLE_ALEX.isEnabled()) {
            return;
        }

        if (initialized) {
            return;
        }

        try {
            appInfo = new ConfigWrapper(configJson);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        dispatcher.postTask(new Runnable() {

            // Loads config flags from prefs first, so the TIME_TICK check below sees the stored
            // value. Receivers are registered before initialized is set, so broadcasts may arrive
            // while the rest of setup and the init signals are still pending.
            public final void initialize() {
                ConfigKey.loadFromPrefs();

                Context context = AppContext.getContext();

                ScreenReceiver receiver = new ScreenReceiver();
                // One receiver object is registered once per action and tells them apart by intent
                // action; failures are swallowed for connectivity and time-tick registration but
                // not for screen events.
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                try {
                    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                } catch (Exception ignored) {
                }

                if (ConfigKey.ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS.isEnabled()) {
                    try {
                        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                    } catch (Exception ignored) {
                    }
                }

                collectEventParamNames();

                // 判断老用户
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                    // Equal first-install and last-update times mean the package was never updated
                    // after install, so the user counts as new; any update marks an old user. If
                    // the lookup fails, the stored flag is left unchanged.
                    boolean newInstall = info.firstInstallTime == info.lastUpdateTime;
                    if (newInstall) {
                        // 新装用户
                        UsageTracker.setOldUser(false);
                    } else {
                        // 这个包是之前安装过的
                        UsageTracker.setOldUser(true);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    //
                }

                // 版本号有变化，就清除计数器
                int versionCode = appInfo.getVersionCode();
                // Resets only when the version code rises, e.g. stored 10 and config 11; an equal
                // or lower code keeps the counters.
                if (UsageTracker.getVersionCode() < versionCode) {
                    UsageTracker.setVersionCode(versionCode);
                    UsageTracker.resetAll();
                }

                // 初始化第一次开启的时间
                if (isScreenOn(context)) {
                    // If the screen is off here, this stays 0, and a screen-off before any
                    // screen-on reports an on-duration of 0.
                    initialScreenOnTime.set(SystemClock.elapsedRealtime());
                }

                EventReporter.getLogger().logCount("xalex_res_process");
            }

            public final void collectEventParamNames() {
                Class<?>[] classes = {
                        ConfigHolder.class,
                        EventFields.class,
                };

                for (Class<?> clazz : classes) {
                    collectEventParams(clazz);
                }
            }

            // getFields returns public fields, inherited ones included; get(null) reads static
            // constants, and only String-typed fields are considered.
            public final void collectEventParams(Class<?> clazz) {
                for (Field field : clazz.getFields()) {
                    if (field.getType() != String.class) {
                        continue;
                    }

                    try {
                        String value = (String) field.get(null);
                        if (field.getName().startsWith("EVENT_PARAM")) {
                            eventParamNames.add(value);
                        }
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }

            @Override
            public void run() {
                // Checked again because startTracking can post this task more than once before the
                // first run sets the flag; later runs return here.
                if (initialized) {
                    return;
                }

                initialize();

                // Set only after initialize() returns, so if it throws, the flag stays false and
                // no init signals are sent.
                initialized = true;

                dispatcher.trackEvent("init");
                secondaryDispatcher.trackEvent("init");
                stateTracker.trackEvent("init");
                // The session counter gets request code 0 here; the receiver sends 1 on screen-on
                // and 3 when a network becomes available.
                sessionCounter.sendDelayedRequest(0);
            }
        });
    }

    public void trackEvent(String moduleName, int eventId, Bundle pairs, int extraValue, int flushMode, long time, boolean is_hulk,boolean is_nonHulk) {
        // The event is built and its payload encoded on the caller's thread before it is queued
        // with flushMode.
        AppEvent event = buildEvent(eventId, moduleName, pairs, extraValue, flushMode, time, is_hulk, is_nonHulk);

        // Events from these two modules go to the secondary queue, and all others go to the main
        // dispatcher.
        if ("StarkSDK".equals(moduleName) || "HulkSDK".equals(moduleName)) {
            secondaryDispatcher.sendEventMessage(event, flushMode);
        } else {
            dispatcher.sendEventMessage(event, flushMode);
        }

    }

    /**
     * Ignored while ENABLE_ALEX is off, so a collector added then is not kept even if the flag
     * turns on later; null is dropped, and a duplicate adds a second bundle from the same
     * collector.
     */
    public void addStatusCollector(SdkEntry.StatusCollector status) {
        if (!ConfigKey.ENABLE_ALEX.isEnabled()) {
            return;
        }

        if (status == null) {
            return;
        }

        statusCollectors.add(status);
    }

    /**
     * Stores count as the new value for eventId, replacing any earlier one rather than adding to
     * it, then returns the sum over all ids. E.g. with {1:2} stored, recordEventCount(3, 5)
     * returns 7, and recordEventCount(1, 4) then returns 9. Returns 0 and stores nothing while
     * ENABLE_ALEX is off.
     */
    public int recordEventCount(int eventId, int count) {
        int number = 0;

        if (!ConfigKey.ENABLE_ALEX.isEnabled()) {
            return number;
        }

        if (eventCounts != null) {
            eventCounts.put(eventId, count);
        }

        number = getTotalEventCount();

        return number;
    }

    public ConfigWrapper getAppInfo() {
        return appInfo;
    }

    /**
     * Fills metadata from appInfo, then serializes the pairs as JSON, passes the UTF-8 bytes
     * through PayloadCodec.encode and stores them as single-line Base64 text as the event value.
     */
    public final AppEvent buildEvent(int eventId, String moduleName, Bundle pairs, int extraValue, int flushMode, long time, boolean is_hulk,boolean is_nonHulk) {

        AppEvent event = new AppEvent();
        event.setEventName(eventId);
        event.setModuleName(moduleName);
        event.setEventTime(time);

        event.setNetworkType(DeviceIds.getNetworkType(AppContext.getContext()));

        event.setVersionCode(appInfo.getVersionCode());
        event.setVersionName(appInfo.getVersionName());
        event.setChannelId(appInfo.getChannel());

        // 将事件key-Value对编码
        Bundle bundle = pairs != null ? pairs : new Bundle();

        // When pairs is given, this key is added to the caller's own bundle, which changes it.
        bundle.putBoolean("is_old_user_acm", UsageTracker.isOldUser());

        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {

            try {

                if (bundle.get(key) == null) {
                    // Null values are written as the string NULL because JSONObject.put with a
                    // null value removes the key instead of storing it.
                    jsonObject.put(key, "NULL");
                } else {
                    // Values JSONObject rejects, such as NaN doubles, throw JSONException, and
                    // that key is left out of the payload.
                    jsonObject.put(key, bundle.get(key));
                }

            } catch (JSONException e) {
                //
            }
        }

        try {
            byte[] bytes = jsonObject.toString().getBytes("UTF-8");
            bytes = PayloadCodec.encode(bytes);
            event.setEventValue(Base64.encodeToString(bytes, Base64.NO_WRAP));

        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice;
            // if it were, the event would carry no value.
            e.printStackTrace();
        }

        return event;
    }


    /**
     * Forwards extras to the handler only while ENABLE_ALEX is on.
     */
    public void addExtras(Bundle extras) {
        if (!ConfigKey.ENABLE_ALEX.isEnabled()) {
            return;
        }
        if (bundleHandler != null) {
            bundleHandler.handle(extras);
        }
    }

    public void trackBackgroundCad(int count) {
        Bundle e = new Bundle();
        e.putInt("a_bg_cad_key", count);
        // Goes through the shared singleton rather than this instance.
        EventTracker.getInstance().addExtras(e);
    }


    /**
     * An inner class, so it uses this tracker's dispatchers, timestamps and appInfo.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // When both inner-event flags are on, the screen event is replaced by an internal
            // counter or numbered dot, and the two dispatchers get no screen event. The session,
            // timeout, state and extras steps below run either way.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // 扣点：开屏（全埋点-近端）
                if (ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_UPLOAD_INNER_EVENT) && ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_SCREEN_ON_OR_OFF_INNER_DOT)) {
                    if (ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT)) {
                        // 计数扣点
                        EventReporter.getLogger().logCount("xalex_screen_on");
                    } else {
                        // 编号扣点
                        EventReporter.getLogger().getEventLog().getWriter().write(67260789);
                    }
                } else {
                    // 屏幕开启
                    dispatcher.trackEvent("screen");
                    secondaryDispatcher.trackEvent("screen");
                }
                // app session
                sessionCounter.sendDelayedRequest(1);

                dispatcher.checkSessionTimeout();

                // global state
                stateTracker.trackEvent("screen");


                Bundle extras = new Bundle();

                // 屏幕开启计数，亮屏后发起计数。
                extras.putInt("a_bg_cad_key", 128);
                // Calls the handler directly, so unlike addExtras this runs without checking
                // ENABLE_ALEX.
                bundleHandler.handle(extras);

                // 亮屏时长
                if (ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                    // Each screen-on overwrites the start, so two screen-ons without a screen-off
                    // measure from the later one.
                    screenOnTime.set(SystemClock.elapsedRealtime());
                }

                // 概率上报
                if (SamplingUtils.shouldSample(2) && NetworkUtil.isNetworkAvailable(context)) {
                    // Sampling and the network check gate only this delayed send; the events above
                    // are tracked even without a network.
                    dispatcher.scheduleSendDelayed("dot");
                }

                StateTrigger.onEvent(context, appInfo, "screen_on");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 扣点：黑屏（全埋点-近端）
                if (ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_UPLOAD_INNER_EVENT) && ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_SCREEN_ON_OR_OFF_INNER_DOT)) {
                    if (ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT)) {
                        // 计数扣点
                        EventReporter.getLogger().logCount("xalex_screen_off");
                    } else {
                        // 编号扣点
                        EventReporter.getLogger().getEventLog().getWriter().write(67295861);
                    }
                }
                // 概率上报
                if (SamplingUtils.shouldSample(3) && NetworkUtil.isNetworkAvailable(context)) {
                    dispatcher.scheduleSendDelayed("dot");
                }

                // 计算亮屏时间
                if (ConfigAccessor.isEnabledFor(ConfigKey.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                    // Measures from the pending screen-on time, else from the time recorded at
                    // initialization, else reports 0; e.g. on at 10,000 ms elapsed and off at
                    // 70,000 gives 60,000.
                    long onTime = 0;
                    long screenOnTimeNew = screenOnTime.get();
                    if (screenOnTimeNew > 0) {
                        onTime =  SystemClock.elapsedRealtime() - screenOnTimeNew;
                        screenOnTime.set(0);
                    } else {
                        long initialScreenOnTimeNew = initialScreenOnTime.get();
                        if (initialScreenOnTimeNew > 0) {
                            onTime = SystemClock.elapsedRealtime() - initialScreenOnTimeNew;
                        }
                        initialScreenOnTime.set(0);
                    }

                    // 亮屏推送计数，黑屏后发起计数。
                    Bundle extras = new Bundle();
                    extras.putInt("a_bg_cad_key", 1024);
                    extras.putLong("b_k_s_o_d_t", onTime);
                    bundleHandler.handle(extras);
                }

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Acts only when an active network is available, so losing the network sends
                // nothing; a failing getActiveNetworkInfo counts as no network.
                if (context != null) {
                    ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo info = null;
                        try {
                            info = cm.getActiveNetworkInfo();
                        } catch (Exception ignored) {
                        }
                        if (info != null && info.isAvailable()) {
                            sessionCounter.sendDelayedRequest(3);

                            dispatcher.scheduleSendDelayed("dot");
                            dispatcher.checkSessionTimeout();
                            dispatcher.trackEvent("network");
                            secondaryDispatcher.trackEvent("network");
                            stateTracker.trackEvent("network");

                            StateTrigger.onEvent(context, appInfo, "network_changed");
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // 判断是否需要监听这个广播
                if (ConfigKey.ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS.isEnabled()) {
                    // 随机概率控制
                    if (SamplingUtils.shouldSample(1) && NetworkUtil.isNetworkAvailable(context)) {
                        dispatcher.scheduleSendDelayed("dot");
                    }
                }
            }

        }
    }

    public static class SingletonHolder {

        public final static EventTracker instance = new EventTracker();

        public static EventTracker getInstance() {
            return instance;
        }
    }

    /**
     * 是否亮屏
     */
    public final boolean isScreenOn(Context context) {
        // On API 20 and above the screen counts as on if any display is in a state other than
        // STATE_OFF, so doze and unknown states count as on. Older versions ask PowerManager, and
        // any exception yields false.
        boolean isScreenOn = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // API >= 20 ：只要有一个屏幕未关闭就认为是亮屏状态
                for (Display display : dm.getDisplays()) {
                    isScreenOn |= display.getState() != Display.STATE_OFF;
                }
            } else {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                isScreenOn = pm.isScreenOn();
            }
        } catch (Exception ignored) {
        }
        return isScreenOn;
    }
}

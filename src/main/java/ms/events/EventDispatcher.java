/*
 * Queues analytics events on a per-instance worker thread and uploads them in batches. Callers
 * post messages to the handler for events, sends, saves and usage updates. handleEventMessage
 * appends to eventQueue, then schedules a send after 500 ms when online or a save to EventStore
 * after 1 s when offline. flushBundle merges memory and stored events into uploadQueue, and
 * sendEventsWithCallback posts the batch from a pool thread, with the sending flag allowing one
 * upload at a time. Failed batches move to failedQueue and are saved 200 ms later, under the
 * subclass's session id.
 */
package ms.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.EventTracker;
import app.analytics.ThreadPools;
import app.config.ConfigKey;
import app.config.SdkEntry;
import ms.app.AppContext;
import app.net.HttpTask;
import app.net.Result;
import app.prefs.BundleUtils;
import app.prefs.DeviceIds;
import app.prefs.EventStore;
import app.prefs.PrefsStore;
import app.prefs.TimeWindows;
import app.prefs.UsageTracker;
import ms.stats.AppLifecycleTracker;
import ms.stats.ConfigWrapper;
import ms.stats.EventReporter;
import ms.stats.StatsSender;
import analytics.upload.ConfigParser;
import analytics.upload.EventBatch;
import analytics.upload.UploadRequest;
import ms.util.NetworkUtil;

import org.alex.analytics.biz.core.domain.AppEvent;

public abstract class EventDispatcher extends EventChannel {

    /**
     * Events received but not yet sent; handleEventMessage keeps it at no more than 1001 entries.
     */
    public List<AppEvent> eventQueue = Collections.synchronizedList(new ArrayList<AppEvent>());

    /**
     * Batch handed to the current upload; the result callback in sendEvents empties it whether the
     * upload succeeds or fails.
     */
    public List<AppEvent> uploadQueue = Collections.synchronizedList(new ArrayList<AppEvent>());
    /**
     * Events from failed uploads, waiting for message 10 to save them to EventStore.
     */
    public List<AppEvent> failedQueue = Collections.synchronizedList(new ArrayList<AppEvent>());

    /**
     * True while an upload runs. sendEventsWithCallback sets it on the calling thread, and the
     * callback in sendEvents clears it.
     */
    public AtomicBoolean sending = new AtomicBoolean(false);

    public Handler handler;

    /**
     * getName() runs before the subclass constructor body, so an override must not depend on
     * subclass fields. StatsSender shares this same worker looper.
     */
    public EventDispatcher() {
        HandlerThread eventThread = new HandlerThread(getName());
        eventThread.start();
        Looper workerLooper = eventThread.getLooper();
        initHandler(workerLooper);
        StatsSender.init(AppContext.getContext(), workerLooper);
    }

    /**
     * Skipped while an upload runs; otherwise it schedules a send when online, or the offline
     * save.
     */
    public void trackEvent(String trigger) {

        if (sending.get()) {
            return;
        }

        if (NetworkUtil.isConnected(AppContext.getContext())) {
            scheduleSendDelayed(trigger);
        } else {
            scheduleSendRetry();
        }
    }

    /**
     * Entry point for new events: handleEventMessage runs on the worker thread, and mode is
     * compared there with SdkEntry.FlushMode ordinals.
     */
    public final void sendEventMessage(AppEvent event, int mode) {
        Message msg = handler.obtainMessage();
        msg.what = 1;

        Bundle bundle = new Bundle();
        bundle.putSerializable("kb4", event);
        bundle.putInt("kb5", mode);

        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Message 12 passes key on to StatsSender.flush on the worker thread.
     */
    public final void sendStringMessage(String key) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("", key);
        msg.what = 12;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Message 13 adds value to the duration kept for key via UsageTracker.addDuration.
     */
    public final void sendStringLongMessage(String key, long value) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("kc7", key);
        bundle.putLong("kc8", value);
        msg.what = 13;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Message 16 stores key with both longs through UsageTracker.storeIntervalToPrefs.
     */
    public final void sendStringTwoLongMessage(String key, long value1, long value2) {
        Message msg = handler.obtainMessage();
        msg.what = 16;
        Bundle bundle = new Bundle();
        bundle.putString("kc7", key);
        bundle.putLong("kc8", value1);
        bundle.putLong("kc9", value2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Message 17 adds value to UsageTracker's total.
     */
    public final void sendLongMessage(long value) {
        Message msg = handler.obtainMessage();
        msg.what = 17;
        Bundle bundle = new Bundle();
        bundle.putLong("", value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Runs stopSession 30 s after the latest call; each call restarts the wait, and cancelFlush
     * drops it.
     */
    public void scheduleDelayedFlush() {
        handler.removeMessages(5);
        Message msg = handler.obtainMessage();
        msg.what = 5;
        handler.sendMessageDelayed(msg, 30000);
    }

    public void cancelFlush() {
        handler.removeMessages(5);
    }

    /**
     * Debounces sends: any pending message 3 is dropped, so a burst of events yields one
     * flushBundle 500 ms after the last of them.
     */
    public final void scheduleSendDelayed(String trigger) {
        handler.removeMessages(3);
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Offline path: saves eventQueue to storage one second after the latest request, replacing any
     * earlier pending one.
     */
    public final void scheduleSendRetry() {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.removeMessages(2);
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Runs checkDailyLimit 3 s after the latest call.
     */
    public void scheduleLongFlush() {
        handler.removeMessages(15);
        handler.sendMessageDelayed(handler.obtainMessage(15), 3000);
    }

    /**
     * Message 10 runs 200 ms after the latest call and saves failedQueue.
     */
    public final void scheduleFlush() {
        Message msg = handler.obtainMessage();
        msg.what = 10;
        handler.removeMessages(10);
        handler.sendMessageDelayed(msg, 200);
    }

    /**
     * 清空事件
     */
    public final void clearEventQueue() {
        // Memory is cleared only when the save reports success, so after a failed write the events
        // stay queued for the next try.
        boolean result = EventStore.saveEvents(eventQueue, getSessionId());
        if (result) {
            eventQueue.clear();
        }
    }

    public final void clearFailedQueue() {
        // Same rule for failed uploads: they stay in memory unless the save succeeds.
        boolean result = EventStore.saveEvents(failedQueue, getSessionId());
        if (result) {
            failedQueue.clear();
        }
    }

    /**
     * Limits how often error code 67301493 is logged. The count restarts when the stored day start
     * differs from today's, or when more than six hours (21600000 ms) have passed since the stored
     * window start; otherwise it continues from the stored value. A failure to build either
     * Calendar skips the report.
     */
    public final void checkDailyLimit() {
        Calendar cal;
        Calendar curCal;
        try {
            cal = Calendar.getInstance(TimeZone.getTimeZone(""));
            curCal = Calendar.getInstance(TimeZone.getTimeZone(""));
        } catch (Exception e) {
            return;
        }
        int count = 0;
        // Truncating to 00:00:00.000 gives the start of the current day in the calendar's zone,
        // which is compared with the stored day start.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long curStart = cal.getTimeInMillis();
        long lastDaily = PrefsStore.getLong("", 0L);
        long cur = curCal.getTimeInMillis();
        long startCur = PrefsStore.getLong("", 0L);
        int storedCount = PrefsStore.getInt("", 0);
        if (curStart != lastDaily) {
            PrefsStore.putLong("", curStart);
            PrefsStore.putLong("", cur);
        } else if (cur - startCur > 21600000L) {
            PrefsStore.putLong("", cur);
        } else {
            count = storedCount;
        }
        count++;
        // Third and later calls in a window return before storing anything, so the stored count
        // stays at 2 at most.
        if (count > 2) {
            return;
        }
        PrefsStore.putInt("", count);
        // Which logger path receives the code depends on TimeWindows.isFirstHalfHour.
        if (TimeWindows.isFirstHalfHour()) {
            EventReporter.getLogger().getReporter().getSink().logErrorCode(67301493);
        } else {
            EventReporter.getLogger().logErrorCode(67301493);
        }
    }

    public final void stopSession() {
        AppLifecycleTracker.resetReported();
    }

    /**
     * Static forwarders that the handler and the result callbacks use to reach instance members.
     */
    public static void dispatchCheckDaily(EventDispatcher manager) {
        manager.checkDailyLimit();
    }

    public static void dispatchStopSession(EventDispatcher manager) {
        manager.stopSession();
    }

    public static void dispatchFlushBundle(EventDispatcher manager, Bundle bundle) {
        manager.flushBundle(bundle);
    }

    public static void dispatchSetUserBundle(EventDispatcher manager, Bundle bundle) {
        manager.setUserFromBundle(bundle);
    }

    public static void dispatchStringLongBundle(EventDispatcher manager, Bundle bundle) {
        manager.setStringLongBundle(bundle);
    }

    public static void dispatchStringTwoLongBundle(EventDispatcher manager, Bundle bundle) {
        manager.setStringTwoLongBundle(bundle);
    }

    public static void dispatchLongBundle(EventDispatcher manager, Bundle bundle) {
        manager.flushLongBundle(bundle);
    }

    public static void dispatchMessage(EventDispatcher manager, Message msg) {
        manager.handleEventMessage(msg);
    }

    public static void dispatchClearEvents(EventDispatcher manager) {
        manager.clearEventQueue();
    }

    public static void dispatchClearFailed(EventDispatcher manager) {
        manager.clearFailedQueue();
    }

    public static AtomicBoolean getSendingFlag(EventDispatcher manager) {
        return manager.sending;
    }

    public static List getFailedQueue(EventDispatcher manager) {
        return manager.failedQueue;
    }

    public static void dispatchScheduleFlush(EventDispatcher manager) {
        manager.scheduleFlush();
    }

    /**
     * All message work runs serially on the worker thread, so queue changes made from messages
     * never interleave with each other; codes with no case are ignored.
     */
    public final void initHandler(Looper workerLooper) {
        handler = new Handler(workerLooper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        EventDispatcher.dispatchMessage(EventDispatcher.this, msg);
                        break;
                    }
                    case 2: {
                        dispatchClearEvents(EventDispatcher.this);
                        break;
                    }
                    case 3: {
                        dispatchFlushBundle(EventDispatcher.this, msg.getData());
                        break;
                    }
                    case 15: {
                        dispatchCheckDaily(EventDispatcher.this);
                        break;
                    }
                    case 5: {
                        dispatchStopSession(EventDispatcher.this);
                        break;
                    }
                    case 10: {
                        dispatchClearFailed(EventDispatcher.this);
                        // falls through
                    }
                    case 12: {
                        dispatchSetUserBundle(EventDispatcher.this, msg.getData());
                        break;
                    }
                    case 13: {
                        dispatchStringLongBundle(EventDispatcher.this, msg.getData());
                        break;
                    }
                    case 16: {
                        dispatchStringTwoLongBundle(EventDispatcher.this, msg.getData());
                        break;
                    }
                    case 17: {
                        dispatchLongBundle(EventDispatcher.this, msg.getData());
                        break;
                    }
                }
            }
        };
    }

    /**
     * msg.getData() creates an empty Bundle when none was set, so message 3 always passes a
     * non-null bundle. Events in memory go before stored ones, and eventQueue is emptied right
     * away so an event cannot enter two batches.
     */
    public final void flushBundle(Bundle bundle) {
        // While an upload runs, its list is not touched: the events wait in the queue for the next send.
        if (bundle != null && !sending.get()) {
            uploadQueue.addAll(eventQueue);
            uploadQueue.addAll(EventStore.loadEvents(getSessionId()));
            eventQueue.clear();
            if (uploadQueue != null && uploadQueue.size() > 0) {
                sendEvents(uploadQueue, EventTracker.getInstance().getAppInfo(), getType());
            }
        }
    }

    /**
     * Scans the whole queue, not just the newest event. Each matching event code sets one flag,
     * and each UsageTracker reset runs at most once per call, however many events match it.
     */
    public final void updateSystemFlags(List<AppEvent> events) {
        boolean killTag = false;
        boolean logout = false;
        boolean daily = false;
        for (AppEvent evt : events) {
            if (evt.getEventName() == StatsSender.EVENT_USAGE_DURATIONS || evt.getEventName() == 67279221) {
                killTag = true;
            }
            if (evt.getEventName() == 67292789) {
                logout = true;
            }
            if (evt.getEventName() == 67289461) {
                daily = true;
            }
        }
        if (killTag) {
            UsageTracker.clearAllTimes();
        }
        if (logout) {
            UsageTracker.removeSuffixedKeys();
        }
        if (daily) {
            UsageTracker.resetTotal();
        }
    }

    /**
     * 收到记录当前事件的消息
     */
    public final void handleEventMessage(Message msg) {
        // mode is the FlushMode ordinal set by sendEventMessage; a missing key reads as 0.
        AppEvent event = (AppEvent) msg.getData().getSerializable("kb4");
        int mode = msg.getData().getInt("kb5");
        if (event != null) {
            // 避免异常情况下，缓存的事件无限增多
            if (eventQueue.size() > 1000) {
                eventQueue.remove(0);
            }
            eventQueue.add(event);
            // The module flag is written false through one UsageTracker accessor and true through
            // another; each write happens only on a change.
            setFlag(event.getModuleName(), false);
            setFlagIfChanged(event.getModuleName(), true);
        }
        updateSystemFlags(eventQueue);
        // AUTO sends soon when online. Any other mode only saves the queue after a second and
        // leaves the upload to a later trigger.
        if (mode == SdkEntry.FlushMode.AUTO.ordinal()) {
            if (!sending.get()) {
                if (NetworkUtil.isConnected(AppContext.getContext())) {
                    scheduleSendDelayed("dot");
                } else {
                    scheduleSendRetry();
                }
            }
        } else {
            if (!sending.get()) {
                scheduleSendRetry();
            }
        }
    }

    /**
     * 检查距上次记录的时间是否超时，如果是，则直接发送之前的事件
     */
    public final void checkSessionTimeout() {
        // Just-installed apps use a 10-minute threshold (600000 ms) and others one hour (3600000
        // ms). A negative gap, as when the clock moves back, also flushes. For example, a
        // 15-minute gap flushes only for a just-installed app.
        long curTime = System.currentTimeMillis();
        long lastStore = UsageTracker.getLastDuration();
        if (TimeWindows.isJustInstalled(AppContext.getContext())) {
            if (curTime - lastStore > 600000L || curTime - lastStore < 0) {
                StatsSender.flush();
            }
        } else {
            if (curTime - lastStore > 3600000L || curTime - lastStore < 0) {
                StatsSender.flush();
            }
        }
    }

    /**
     * Writes only when the stored value differs from value.
     */
    public final void setFlag(String name, boolean value) {
        if (value != UsageTracker.isFlagSet(name)) {
            UsageTracker.setFlag(name, value);
        }
    }

    public final void setFlagIfChanged(String name, boolean value) {
        if (value != UsageTracker.getFlag(name)) {
            UsageTracker.storeFlag(name, value);
        }
    }

    public final void setUserFromBundle(Bundle bundle) {
        StatsSender.flush(bundle.getString(""));
    }

    public final void setStringTwoLongBundle(Bundle bundle) {
        UsageTracker.storeIntervalToPrefs(bundle.getString("kc7"),
                bundle.getLong("kc8"),
                bundle.getLong("kc9"));
    }

    public final void setStringLongBundle(Bundle bundle) {
        UsageTracker.addDuration(bundle.getString("kc7"),
                bundle.getLong("kc8"));
    }

    public final void flushLongBundle(Bundle bundle) {
        UsageTracker.addTotal(bundle.getLong(""));
    }

    public interface ResultCallback {
        void onResult(int result);
    }

    /**
     * Copies one value into dest under key when it is a String, Boolean, Integer, Long, Float,
     * Double or ArrayList (read back from source as a string list); other types are left out.
     */
    public static void put(String key, Object value, Bundle dest, Bundle source) {
        if (BundleUtils.isString(value)) {
            dest.putString(key, (String) value);
        } else if (BundleUtils.isBoolean(value)) {
            dest.putBoolean(key, (Boolean) value);
        } else if (BundleUtils.isInteger(value)) {
            // isInteger admits both widths: an Integer is stored as int, anything else is cast to
            // Long.
            if (value instanceof Integer) {
                dest.putInt(key, (Integer) value);
            } else {
                dest.putLong(key, (Long) value);
            }
        } else if (BundleUtils.isFloatingPoint(value)) {
            if (value instanceof Double) {
                dest.putDouble(key, (Double) value);
            } else {
                dest.putFloat(key, (Float) value);
            }
        } else if (BundleUtils.isArrayList(value)) {
            // For lists the passed value is not used; the list is copied from source under the
            // same key, as strings.
            dest.putStringArrayList(key, source.getStringArrayList(key));
        }
    }

    /**
     * Status uploads are blocked while the pipeline is switched off or no config was parsed.
     */
    public static boolean isBlocked(ConfigWrapper config) {
        return config == null || !ConfigKey.ENABLE_ALEX.isEnabled();
    }

    /**
     * An event goes on only while the pipeline is switched on and EventTracker has its config,
     * which buildEvent reads.
     */
    public static boolean shouldDispatch(int eventType, Bundle params) {
        return ConfigKey.ENABLE_ALEX.isEnabled() && EventTracker.getInstance().getAppInfo() != null;
    }

    /**
     * Runs runnable on the worker thread; returns false when the looper is exiting.
     */
    public boolean postTask(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * Both outcomes empty the batch and clear sending. A non-zero code first copies the batch into
     * failedQueue and schedules message 10, which saves it 200 ms later.
     */
    public void sendEvents(final List<AppEvent> events, final ConfigWrapper config, final int sendType) {
        sendEventsWithCallback(events, config, sendType, new ResultCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    events.clear();
                    getSendingFlag(EventDispatcher.this).set(false);
                } else {
                    getFailedQueue(EventDispatcher.this).addAll(events);
                    events.clear();
                    getSendingFlag(EventDispatcher.this).set(false);
                    scheduleFlush();
                }
            }
        });
    }

    public final void sendEventsWithCallback(final List<AppEvent> events, final ConfigWrapper config, final int sendType, final ResultCallback callback) {
        // A second upload while one runs logs code 6 and returns without calling back, so the list
        // and the flag stay as they are.
        if (sending.get()) {
            EventReporter.logErrorCode(6);
            return;
        }
        // Set before the task is queued, so a later call sees it before the pool thread starts.
        sending.set(true);
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The upload runs on a pool thread so the worker keeps handling messages; the
                // callback also runs on that pool thread.
                EventBatch batch = new EventBatch(events, null, DeviceIds.generateToken(AppContext.getContext()), 0);
                Context context = AppContext.getContext();
                UploadRequest serverUpload = new UploadRequest(context, config, batch, sendType);
                final Result result = new HttpTask<>(context, serverUpload, new ConfigParser(context, batch)).execute();
                // report failed uploads with their result code
                if (result.code != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("", result.code);
                    EventReporter.logErrorCode(5, bundle);
                }
                callback.onResult(result.code);
                BundleUtils.recordResult(result.code, serverUpload.getServerUrl());
            }
        });
    }
}

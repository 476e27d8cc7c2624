/*
 * Queues log records on its own worker thread and uploads them in batches, like EventDispatcher
 * but with a smaller cap and a different failure path. handleLogMessage appends a record, then
 * schedules an upload 500 ms later when online or a save to EventStore 1 s later when offline.
 * uploadEvents merges memory and stored logs into uploadQueue, and sendEventsWithCallback posts
 * them from a pool thread. A failed batch is written back to storage rather than kept in memory,
 * and the sending flag allows one upload at a time.
 */
package ms.events;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.EventTracker;
import app.analytics.ThreadPools;
import app.config.SdkProduct;
import ms.app.AppContext;
import app.net.HttpTask;
import app.net.Result;
import app.prefs.BundleUtils;
import app.prefs.EventStore;
import ms.sdk.SdkVersion;
import ms.stats.ConfigWrapper;
import ms.stats.EventReporter;
import analytics.upload.ConfigResponseParser;
import analytics.upload.LogUploadRequest;
import ms.util.NetworkUtil;

import org.alex.analytics.biz.core.domain.LogData;

public class LogDispatcher extends EventChannel {

    /**
     * Batch of the running upload, emptied by the result callback in sendEvents.
     */
    public List<LogData> uploadQueue = Collections.synchronizedList(new ArrayList<LogData>());
    public List<LogData> eventQueue = Collections.synchronizedList(new ArrayList<LogData>());

    /**
     * Cleared both by the callback in sendEvents and, after it, by the pool task itself.
     */
    public AtomicBoolean sending = new AtomicBoolean(false);

    public Handler handler;

    public LogDispatcher() {
        // 启动一个线程
        HandlerThread eventThread = new HandlerThread("");
        eventThread.start();
        Looper workerLooper = eventThread.getLooper();
        initHandler(workerLooper);
    }

    @Override
    public String getSessionId() {
        return SdkVersion.getVersion() + "_" + SdkProduct.POLARIS.getSdkName() + "";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * Codes 1 (new log), 2 (save) and 3 (upload) run serially on the worker thread; other codes
     * are ignored.
     */
    public final void initHandler(Looper workerLooper) {
        handler = new Handler(workerLooper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        LogDispatcher.dispatchMessage(LogDispatcher.this, msg);
                        break;
                    }
                    case 2: {
                        LogDispatcher.dispatchClearEvents(LogDispatcher.this);
                        break;
                    }
                    case 3: {
                        LogDispatcher.dispatchUpload(LogDispatcher.this);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Skipped during an upload; otherwise it schedules a send when online, or the offline save.
     */
    public void trackEvent(String trigger) {
        if (!sending.get()) {
            if (NetworkUtil.isConnected(AppContext.getContext())) {
                scheduleSendDelayed(trigger);
            } else {
                scheduleSendRetry();
            }
        }
    }

    /**
     * Debounced: only the latest request within 500 ms triggers an upload.
     */
    public final void scheduleSendDelayed(String trigger) {
        handler.removeMessages(3);
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 500);
    }

    public final void scheduleSendRetry() {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.removeMessages(2);
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * The queue is cleared after the save call in every case.
     */
    public final void clearEventQueue() {
        EventStore.saveLogs(eventQueue, getSessionId());
        eventQueue.clear();
    }

    public static void dispatchClearEvents(LogDispatcher manager) {
        manager.clearEventQueue();
    }

    public final void uploadEvents() {
        // While an upload runs, its list is not touched: the logs wait in the queue for the next send.
        if (sending.get()) {
            return;
        }
        // Memory logs go first, then stored ones; clearing eventQueue right after keeps a log from
        // entering two batches.
        uploadQueue.addAll(eventQueue);
        uploadQueue.addAll(EventStore.loadLogs(getSessionId()));
        eventQueue.clear();
        if (uploadQueue != null && uploadQueue.size() > 0) {
            sendEvents(uploadQueue, EventTracker.getInstance().getAppInfo(), getType());
        }
    }

    public static void dispatchUpload(LogDispatcher manager) {
        manager.uploadEvents();
    }

    /**
     * Reads the record under "b_simplify_data". When that key holds nothing, no record is queued,
     * but a send or save is still scheduled.
     */
    public final void handleLogMessage(Message msg) {
        LogData log = (LogData) msg.getData().getSerializable("b_simplify_data");
        if (log != null) {
            // Dropping the oldest first keeps the queue at no more than 801 entries.
            if (eventQueue.size() > 800) {
                eventQueue.remove(0);
            }
            eventQueue.add(log);
        }
        if (!sending.get()) {
            if (NetworkUtil.isConnected(AppContext.getContext())) {
                scheduleSendDelayed("dot");
            } else {
                scheduleSendRetry();
            }
        }
    }

    public static void dispatchMessage(LogDispatcher manager, Message msg) {
        manager.handleLogMessage(msg);
    }

    public static AtomicBoolean getSendingFlag(LogDispatcher manager) {
        return manager.sending;
    }

    public interface LogResultCallback {
        void onResult(int result);
    }

    /**
     * On failure the batch is saved back to EventStore so the next upload reloads it. Either way
     * the list is emptied and sending is cleared.
     */
    public void sendEvents(final List<LogData> logs, final ConfigWrapper config, final int sendType) {
        sendEventsWithCallback(logs, config, sendType, new LogResultCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    logs.clear();
                    getSendingFlag(LogDispatcher.this).set(false);
                } else {
                    EventStore.saveLogs(logs, getSessionId());
                    logs.clear();
                    getSendingFlag(LogDispatcher.this).set(false);
                }
            }
        });
    }

    public final void sendEventsWithCallback(final List<LogData> logs, final ConfigWrapper config, final int sendType, final LogResultCallback callback) {
        // Logs error 6 and returns without the callback when an upload is already running.
        if (sending.get()) {
            EventReporter.logErrorCode(6);
            return;
        }
        sending.set(true);
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.getContext();
                LogUploadRequest serverUpload = new LogUploadRequest(logs, SdkProduct.POLARIS.getSdkName(), "", 1, config);
                final Result result = new HttpTask<>(context, serverUpload, new ConfigResponseParser()).execute();
                callback.onResult(result.code);
                // Cleared again after the callback, so the flag ends false even if a custom
                // callback leaves it set.
                sending.set(false);
                BundleUtils.recordResult(result.code, serverUpload.getServerUrl());
            }
        });
    }

    public static LogDispatcher createInstance() {
        return new LogDispatcher();
    }
}

/*
 * Turns counters, numbered events and error codes into LogData records stamped with the current
 * wall-clock time, and hands each one to send, which posts it to the tracker's LogDispatcher
 * handler. The nested Logger, EventLog, Writer, Reporter and Sink only route calls back to send or
 * logErrorCode, so a chain such as getLogger().getEventLog().getWriter().write(id) ends in the
 * same queue. Records sent before EventTracker exists are dropped.
 */
package ms.stats;

import android.os.Bundle;
import android.os.Message;

import org.alex.analytics.biz.core.domain.LogData;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.EventTracker;
import ms.events.LogDispatcher;

/**
 * The SDK's own logger: counters, numbered events and error codes become LogData records queued
 * on EventTracker's LogDispatcher, which stores and uploads them.
 */
public class EventReporter {

    public static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public static void logErrorCode(int code) {
        logger.logErrorCode(code);
    }

    public static void logErrorCode(int code, Bundle params) {
        send(new LogData(LogData.TYPE_ERROR, null, code, toJson(params), System.currentTimeMillis()));
    }

    /** Queues the record as LogDispatcher's message 1, under the key that handleLogMessage reads. */
    public static void send(LogData log) {
        EventTracker tracker = EventTracker.getInstance();
        // null while the tracker itself is being built (a log from a dispatcher's constructor)
        if (tracker == null) {
            return;
        }
        LogDispatcher dispatcher = tracker.getStateTracker();
        // The record travels as a Serializable under "b_simplify_data" in message 1. sendMessage
        // returns at once, so storing and uploading happen later on the handler's thread.
        Message msg = dispatcher.handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("b_simplify_data", log);
        msg.setData(bundle);
        dispatcher.handler.sendMessage(msg);
    }

    public static String toJson(Bundle params) {
        if (params == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // Each key is copied as its raw value. A value that JSONObject rejects, such as a NaN
        // double, throws, and only that key is left out. An empty bundle gives "{}".
        for (String key : params.keySet()) {
            try {
                json.put(key, params.get(key));
            } catch (JSONException ignored) {
            }
        }
        return json.toString();
    }

    public static class Logger {

        public final EventLog eventLog = new EventLog();
        public final Reporter reporter = new Reporter();

        public void logCount(String name) {
            send(new LogData(LogData.TYPE_COUNT, name, 0, null, System.currentTimeMillis()));
        }

        /**
         * Error codes logged this way carry no parameters, so the record's JSON field is null.
         */
        public void logErrorCode(int code) {
            EventReporter.logErrorCode(code, null);
        }

        public EventLog getEventLog() {
            return eventLog;
        }

        public Reporter getReporter() {
            return reporter;
        }
    }

    public static class EventLog {

        public final Writer writer = new Writer();

        public Writer getWriter() {
            return writer;
        }
    }

    public static class Writer {

        public void write(int eventId) {
            send(new LogData(LogData.TYPE_EVENT, null, eventId, null, System.currentTimeMillis()));
        }
    }

    public static class Reporter {

        public final Sink sink = new Sink();

        public Sink getSink() {
            return sink;
        }
    }

    /** Logs an error code as the logger does. */
    public static class Sink {

        public void logErrorCode(int code) {
            logger.logErrorCode(code);
        }
    }
}

// Stand-in for the analytics library's internal log record (org.alex.analytics.biz.core.domain.LogData):
// a Serializable bean for what ms.stats.EventReporter logs and LogDispatcher queues, stores and uploads.
package org.alex.analytics.biz.core.domain;

import java.io.Serializable;

public class LogData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A named counter (logCount). */
    public static final int TYPE_COUNT = 1;
    /** A numbered event id (getEventLog().getWriter().write). */
    public static final int TYPE_EVENT = 2;
    /** An error code, with optional parameters (logErrorCode). */
    public static final int TYPE_ERROR = 3;

    private int type;
    private String name;
    private int code;
    private String params;
    private long time;

    public LogData(int type, String name, int code, String params, long time) {
        this.type = type;
        this.name = name;
        this.code = code;
        this.params = params;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    /** The counter name of a TYPE_COUNT record, else null. */
    public String getName() {
        return name;
    }

    /** The event id or error code, 0 for a TYPE_COUNT record. */
    public int getCode() {
        return code;
    }

    /** The parameters as JSON object text, or null. */
    public String getParams() {
        return params;
    }

    public long getTime() {
        return time;
    }
}

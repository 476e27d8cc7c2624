package app.download2;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a download's thread plan in the "threads_msg" column: one "index,start,end,downloaded,status"
 * entry per thread, joined by ";".
 */
public class ThreadInfoCodec {

    public static String encode(List<ThreadInfo> threadInfos) {
        if (threadInfos == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (ThreadInfo info : threadInfos) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(info.index).append(',').append(info.startPos).append(',').append(info.endPos)
                    .append(',').append(info.downloadedBytes).append(',').append(info.status);
        }
        return builder.toString();
    }

    /** Gives the plan stored in text, or the current list when there is none to read. */
    public static List<ThreadInfo> decode(List<ThreadInfo> current, String text) {
        if (TextUtils.isEmpty(text)) {
            return current;
        }
        List<ThreadInfo> threadInfos = new ArrayList<>();
        try {
            for (String entry : text.split(";")) {
                String[] parts = entry.split(",");
                ThreadInfo info = new ThreadInfo();
                info.index = Integer.parseInt(parts[0]);
                info.startPos = Long.parseLong(parts[1]);
                info.endPos = Long.parseLong(parts[2]);
                info.downloadedBytes = Long.parseLong(parts[3]);
                info.status = Integer.parseInt(parts[4]);
                threadInfos.add(info);
            }
        } catch (RuntimeException e) {
            return current;
        }
        return threadInfos;
    }

    /**
     * One thread's byte range: startPos to endPos, of which downloadedBytes are in the file.
     */
    public static class ThreadInfo implements Serializable {
        public int index;
        public long startPos;
        public long endPos;
        public volatile long downloadedBytes;
        public volatile int status;
        public int responseCode;
        /** The wait in ms that the server asked for (Retry-After), or 0. */
        public long retryAfter;
    }
}

package app.download2;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import app.download2.ThreadInfoCodec.ThreadInfo;

public class DownloadThreadFactory {

    /**
     * A worker for one thread of the plan; the caller runs it on its own executor, so the pool
     * passed here is not kept.
     */
    public static DownloadWorker create(Context context, NetworkMonitor networkMonitor, DownloadInfo info,
                                        ExecutorService executor, ThreadInfo threadInfo) {
        return new DownloadWorker(context, networkMonitor, info, threadInfo);
    }
}

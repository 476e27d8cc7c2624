package app.download2;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one pool that runs the download threads, sized by DownloadConfig.getThreadCount.
 */
public class SystemProvider {

    public static ExecutorService executor;

    public static synchronized ExecutorService getExecutor(Context context) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(DownloadConfig.getThreadCount(context));
        }
        return executor;
    }
}

/*
 * Provides one shared ExecutorService chosen when the class loads: a cached thread pool outside
 * Android, and on Android a pool sized from the processor count. The Android pool queues tasks in
 * an unbounded queue, so it does not add threads beyond corePoolSize.
 */
package app.analytics;

import android.annotation.SuppressLint;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {


    /**
     * 本程序分配的cpu核数
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors: 5 core threads and a maximum of 9.
     */
    public static final int corePoolSize = cpuCount + 1;

    public static final int maxPoolSize = cpuCount * 2 + 1;

    public final static ExecutorService executor;

    static {

        // 框架执行线程
        executor = (!isAndroidRuntime()) ? Executors.newCachedThreadPool() : createThreadPool();
        if (!isAndroidRuntime()) {
            Executors.newCachedThreadPool();
        } else {
            createThreadPool();
        }
    }

    // 是否运行在 Android 运行时
    public static boolean isAndroidRuntime() {
        String vmName = System.getProperty("java.runtime.name");
        // Matched case-insensitively; a missing property counts as not Android.
        return vmName != null && vmName.toLowerCase(Locale.US).contains("android");
    }

    public static ExecutorService createThreadPool() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Core threads also end after 10 idle seconds, so an idle pool can shrink to no threads.
        setCoreTimeOut(executor, true);
        return executor;
    }

    @SuppressLint("NewApi")
    public static void setCoreTimeOut(ThreadPoolExecutor executor, boolean value) {
        executor.allowCoreThreadTimeOut(value);
    }


}

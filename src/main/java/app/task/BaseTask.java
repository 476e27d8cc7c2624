/*
 * Base for collection tasks that write into a FlatBufferBuilder. Subclasses supply the work in
 * doRun, plus optional interval, expiry, cache name, priority and on/off switch. execute applies
 * gates in order: priority, the switch, then the last-run expiry check. It then runs the task,
 * records timing and errors, and sends a trace of stage durations. The last-run time is written
 * only by markRun, which execute does not call, so callers must call it to make the expiry check
 * move forward.
 */
package app.task;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.flatbuffers.FlatBufferBuilder;

import app.config2.AppConfig2;
import app.config2.ConfigValues;
import ms.cache.CacheStore;
import ms.collector.CollectorConfig;
import ms.sdk.ConfigManager;
import ms.sdk.Checks;
import ms.sdk.Reporter;

public abstract class BaseTask {

    public final Context appContext;
    public final CollectorConfig storage;
    /**
     * Zero means not yet computed, so a setting that clamps to 0 ms is looked up again on each
     * call.
     */
    public long cachedInterval;
    /**
     * Negative means not yet computed, so a legitimate 0 ms expiry is cached.
     */
    public long cachedExpiry = -1;
    public final AppConfig2 config;

    public BaseTask(Context context, CollectorConfig store) {
        this.appContext = context;
        this.storage = store;
        this.config = storage.getConfig();
    }

    public AppConfig2 getConfig() {
        return config;
    }

    public Context getContext() {
        return appContext;
    }

    public abstract int doRun(FlatBufferBuilder builder);

    public int getRetryLimit() {
        return 0;
    }

    public int runWithRetry(FlatBufferBuilder builder) {
        return doRun(builder);
    }

    public CollectorConfig getStorage() {
        return storage;
    }

    public abstract ConfigValues.TimeConfig getIntervalConfig();

    /**
     * Computed once, then reused for the life of this task even if the remote setting changes. No
     * config yields Integer.MAX_VALUE, which execute treats as having no interval. Example: a
     * 60-minute setting gives 3,600,000.
     */
    public final long getInterval() {
        if (cachedInterval == 0) {
            ConfigValues.TimeConfig config = getIntervalConfig();
            if (config != null) {
                cachedInterval = config.getMillis();
            } else {
                cachedInterval = Integer.MAX_VALUE;
            }
        }
        return cachedInterval;
    }

    public abstract ConfigValues.TimeConfig getExpiryConfig();

    /**
     * Lazily cached like getInterval; Integer.MAX_VALUE means no expiry and skips the last-run
     * check in execute.
     */
    public final long getExpiry() {
        if (cachedExpiry < 0) {
            ConfigValues.TimeConfig config = getExpiryConfig();
            if (config != null) {
                cachedExpiry = config.getMillis();
            } else {
                cachedExpiry = Integer.MAX_VALUE;
            }
        }
        return cachedExpiry;
    }

    public abstract String getCacheName();

    /**
     * Example: a cache name of "foo" gives "foo_l_u_t". A null or empty name gives null, which
     * turns off the last-run check, markRun and clearLastRun.
     */
    public final String getCacheKey() {
        String cacheName = getCacheName();
        if (TextUtils.isEmpty(cacheName)) {
            return null;
        }
        return cacheName + "_l_u_t";
    }

    public abstract int getTaskId();

    public boolean isAllowed() {
        return true;
    }

    public final int execute(FlatBufferBuilder builder) {
        long start = SystemClock.elapsedRealtime();
        StringBuilder logBuilder = new StringBuilder();
        // 优先级限制
        int priority = getPriority();
        // Only a positive priority asks ConfigManager for permission, and isAllowed is passed
        // along. Priority 0, the default, always proceeds.
        if (priority > 0) {
            boolean allowed = isAllowed();
            boolean can = ConfigManager.current().allowPriority(priority, allowed);
            if (!can) return 0;
        }
        // 配置校验
        logBuilder.append(SystemClock.elapsedRealtime() - start).append('_');
        ConfigValues.BoolConfig vc = getSwitchConfig();
        if (vc != null && !vc.get()) {
            return 0;
        }
        logBuilder.append(SystemClock.elapsedRealtime() - start).append('_');

        // 过期时间
        long expiry = getExpiry();
        // The last-run time is checked only when an expiry and a cache key both exist; the task is
        // skipped when Checks.isSameTime returns false.
        if (expiry != Integer.MAX_VALUE) {
            String cacheKey = getCacheKey();
            if (!TextUtils.isEmpty(cacheKey)) {
                long lastUpdateTime = CacheStore.get(appContext, cacheKey);
                if (!Checks.isSameTime(expiry, lastUpdateTime)) {
                    return 0;
                }
            }
        }
        logBuilder.append(SystemClock.elapsedRealtime() - start).append('_');
        // 更新频率
        long collectorExpiry = storage.getExpiry();
        long interval = getInterval();
        // runWithRetry is chosen only when an interval is configured and differs from the
        // collector's expiry. The base runWithRetry simply calls doRun.
        boolean shouldRetry = interval != Integer.MAX_VALUE && interval != collectorExpiry;
        // 业务逻辑
        int taskResult = 0;
        logBuilder.append(SystemClock.elapsedRealtime() - start).append('_');
        try {
            long t = SystemClock.elapsedRealtime();
            if (shouldRetry) {
                taskResult = runWithRetry(builder);
            } else {
                taskResult = doRun(builder);
            }
            long t2 = SystemClock.elapsedRealtime();
            Reporter.recordTiming(ConfigManager.current(), "ds_" + getTaskId(), t2 - t);
        } catch (Throwable e) {
            Reporter.recordError(e);
        }
        // A non-zero result with a positive getRetryLimit passes that limit to markCollected. The
        // base limit is 0, so nothing is marked by default.
        if (taskResult != 0) {
            int retryCount = getRetryLimit();
            if (retryCount > 0) {
                getStorage().markCollected(retryCount);
            }
        }
        logBuilder.append(SystemClock.elapsedRealtime() - start);
        Reporter.recordTrace(ConfigManager.current(), "dstj_" + logBuilder.toString());

        return taskResult;
    }

    public int getPriority() {
        return 0;
    }

    public ConfigValues.BoolConfig getSwitchConfig() {
        return null;
    }

    /**
     * Stores the current wall-clock time under the cache key as the last-run time read by execute;
     * the parameter is not used here.
     */
    public void markRun(boolean isMainProcess) {
        String cacheKey = getCacheKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            CacheStore.put(getContext(), cacheKey, System.currentTimeMillis());
        }
    }


    /**
     * Deleting the stored time leaves the expiry check in execute reading whatever CacheStore.get
     * returns for a missing key.
     */
    public void clearLastRun(Context context) {
        String cacheKey = getCacheKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            CacheStore.remove(context, new String[]{cacheKey});
        }
    }
}

/*
 * Schedules and runs periodic config syncs through the Evernote JobManager. The state machine goes
 * INVALID → INIT_ING → IDLE ↔ RUNNING, and every change is guarded by the instance lock apart from
 * the continuation's reset to IDLE. start moves to INIT_ING and runs init on the executor. init
 * registers TaskJobCreator, restores the remaining wait from preferences, and then either runs a
 * sync that was requested early or schedules one exact job. Each run of a TaskJob calls runJob,
 * which executes ConfigSyncTask and schedules the next job. After a failure the next delay comes
 * from retryDelays; otherwise it comes from a comma-separated interval sequence read from config
 * or preferences, clamped to 1 s–12 h.
 */
package app.job;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import ms.config.UserTagConfig;
import ms.app.AppContext;
import ms.core.ConfigStore;
import ms.prefs.PrefsUtil;
import ms.remote.update.ConfigApplier;
import ms.stats.Analytics;

public final class ScheduleManager {

    public static final ScheduleManager INSTANCE = new ScheduleManager();
    /**
     * The same values in seconds as the default preference string "1,30,60,1200,3600", used when
     * the saved sequence does not parse.
     */
    public static final long[] defaultIntervals = {TimeUnit.SECONDS.toSeconds(1), TimeUnit.SECONDS.toSeconds(30), TimeUnit.MINUTES.toSeconds(1), TimeUnit.MINUTES.toSeconds(20), TimeUnit.HOURS.toSeconds(1)};
    /**
     * Set by runJob when a sync is asked for before init finishes. init reads it once and then
     * runs immediately instead of scheduling.
     */
    public boolean allowDirectCall = false;
    /**
     * Seconds to wait after consecutive failed syncs. retryIndex points at the next one and
     * returns to 0 whenever a regular interval is used.
     */
    public final int[] retryDelays = {120, 300, 600};
    public int retryIndex = 0;
    public ExecutorService executor = Task.BACKGROUND_EXECUTOR;
    /**
     * volatile because the continuation in runJob writes IDLE without holding the lock that
     * runJob's own checks use.
     */
    public volatile State state = State.INVALID;
    public UserTagConfig listener;

    /**
     * 任务状态
     */
    public enum State {
        INVALID,/*未启动*/
        INIT_ING,/*初始化中*/
        IDLE,/*空闲状态,说明可以进行数据拉取*/
        RUNNING/*运行中*/;
    }

    public static ScheduleManager getInstance() {
        return INSTANCE;
    }

    public final void init() {
        Context context = AppContext.get();
        // JobManager.create must come before scheduleJob calls JobManager.instance(). The creator
        // lets the library build a TaskJob for "uTag.uTagJob".
        JobManager jobManager = JobManager.create(context);
        jobManager.addJobCreator(new TaskJobCreator());

        Bundle eventBundle = new Bundle();

        //先检查本地保存的间隔时长是否和配置的一致，如果不一致（一般都是不一致的，除非刚好一样），需要将保存的上次调度服务时间归零的
        String configIntervals = ConfigStore.getString("uaYk5Qg", "");
        String nowIntervals = PrefsUtil.getString(AppContext.get(), "loki_zc_pref", "n_inv_sta_tag", "1,30,60,1200,3600");

        // A changed interval config skips restoring the old wait. timerDelay stays 0, so
        // scheduleJob asks nextScheduleDelay, which adopts the new sequence.
        boolean needSetDelay = false;
        if (!TextUtils.isEmpty(configIntervals) && !configIntervals.equals(nowIntervals)) {
            /*说明和本地保存的不一样，需要将上次调度时间归零，保证可以及时执行一次*/
            needSetDelay = true;
        }

        long timerDelay = 0;//本次调用
        if (!needSetDelay) {
            long lastScheduleTime = PrefsUtil.getLong(context, "loki_zc_pref", "n_last_schedule_time", 0L);
            long lastPostTimestamp = PrefsUtil.getLong(context, "loki_zc_pref", "n_last_post_timestamp", 0L);
            eventBundle.putLong("schedule_time_l", lastScheduleTime);
            if (lastScheduleTime > 0 && lastPostTimestamp > 0) {
                // Example: the last delay was 600000 ms, set 240000 ms ago, so 360000 ms remain.
                // An overdue or negative elapsed time gives 1000 ms. If either stored value is 0,
                // timerDelay stays 0 and a fresh delay is resolved later.
                long rtc = System.currentTimeMillis() - lastPostTimestamp;
                if (rtc > 0 && rtc < lastScheduleTime) {
                    timerDelay = lastScheduleTime - rtc;
                    if (timerDelay > 43200000) {
                        timerDelay = 43200000;
                    }

                    if (timerDelay < 1000) {//距离太近了，采用默认的
                        timerDelay = 1000;
                    }
                } else {//时间差比较大
                    timerDelay = 1000;
                }
            }
        } else {
            eventBundle.putLong("schedule_time_l", timerDelay);
        }

        boolean localAllowDirectCall;
        // Switching to IDLE and reading the flag under the same lock as runJob means an early
        // runJob either set the flag already or will find IDLE and run the sync itself.
        synchronized (this) {
            state = State.IDLE;
            localAllowDirectCall = allowDirectCall;
        }

        Map<String, String> map = new HashMap<>();
        map.put("WorkState", state + "");
        map.put("AllowDirectCall", localAllowDirectCall + "");
        eventBundle.putString("text_s", map.toString());
        eventBundle.putString("name_s", "eInit");
        Analytics.tracker.track(eventBundle);

        if (localAllowDirectCall) {
            PersistableBundleCompat extras = new PersistableBundleCompat();
            extras.putLong("schedule_time_l", 0);
            extras.putString("from_source_s", "from_external");
            runJob("from_init",extras);
        } else {
            // timerDelay 0 makes scheduleJob compute a regular delay.
            scheduleJob(false,timerDelay,"from_init");
        }

        //设置配置更新结果处理
        ConfigStore.setConfigApplier(new DefaultConfigApplier());

    }

    /**
     * Walks the interval sequence one step per call and stores the next index. Example with
     * "1,30,60,1200,3600": index 2 gives 60000 ms and stores 3. Index 5 (the length) gives 3600000
     * ms and stores nothing, so it repeats hourly. Any index past the end gives the last value and
     * stores 5. A negative index gives the first value and stores 0.
     */
    public final long nextScheduleDelay() {


        Context context = AppContext.get();
        Bundle bundle = new Bundle();
        String configIntervals = ConfigStore.getString("uaYk5Qg", "");
        String nowIntervals = PrefsUtil.getString(AppContext.get(), "loki_zc_pref", "n_inv_sta_tag", "1,30,60,1200,3600");
        if (TextUtils.isEmpty(configIntervals) || configIntervals.equals(nowIntervals)) {
            configIntervals = nowIntervals;
        } else {
            //先解析，看是不是合法的
            long[] intervals = parseIntervals(configIntervals);
            // A valid new config resets the index to 0 at once, and its string is queued for
            // saving with the rest. An unparsable config falls back to the saved string.
            if (intervals != null) {
                //配置有变化，索引归零并保存新的序列
                PrefsUtil.putInt(context, "loki_zc_pref", "n_time_index", 0);
                bundle.putString("n_inv_sta_tag", configIntervals);
            } else {
                configIntervals = nowIntervals;
            }
        }

        long delay = 0;
        long[] timeIntervals = parseIntervals(configIntervals);
        // Falls back to the defaults when the saved string does not parse.
        if (timeIntervals == null || timeIntervals.length <= 0) {
            timeIntervals = defaultIntervals;
        }

        int nextIndex = 0;

        //获取上次存储的集合索引
        int storedIndex = PrefsUtil.getInt(context, "loki_zc_pref", "n_time_index", nextIndex);
        boolean needStoreIndex = false;//是否需要将新的索引保存
        if (storedIndex < 0) {//索引异常,使用第一个间隔,并且记录下标
            delay = TimeUnit.SECONDS.toMillis(timeIntervals[nextIndex]);
            needStoreIndex = true;
        } else if (storedIndex < timeIntervals.length) {//当前的长集还有时间
            delay = TimeUnit.SECONDS.toMillis(timeIntervals[storedIndex]);
            nextIndex = storedIndex + 1;
            needStoreIndex = true;
        } else if (storedIndex > timeIntervals.length) {//当前索引大于长度,直接取最后一位元素,并且记录下标
            nextIndex = timeIntervals.length - 1;
            delay = TimeUnit.SECONDS.toMillis(timeIntervals[nextIndex]);
            nextIndex++;
            needStoreIndex = true;
        } else {//下标刚好到尾部，用尾部的
            nextIndex = timeIntervals.length - 1;
            delay = TimeUnit.SECONDS.toMillis(timeIntervals[nextIndex]);
        }

        if (needStoreIndex) {
            bundle.putInt("n_time_index", nextIndex);
        }

        // 43200000 ms is 12 hours. Both bounds protect a config of 0 or a huge number.
        if (delay > 43200000) {
            delay = 43200000;
        }

        if (delay < 1000) {//距离太近了，采用默认的
            delay = 1000;
        }

        // init reads these after a restart to resume only the unexpired part of this delay.
        bundle.putLong("n_last_post_timestamp", System.currentTimeMillis());
        bundle.putLong("n_last_schedule_time", delay);

        PrefsUtil.putAll(context, "loki_zc_pref", bundle);
        return delay;
    }

    /**
     * Each comma-separated piece must be a plain int; a space, an empty piece or text returns
     * null. Negative values pass. "," splits to an empty array and also returns null.
     */
    public final long[] parseIntervals(String str) {
        String[] strings = str.split(",");
        if (strings.length > 0) {
            long[] intervals = new long[strings.length];
            for (int i = 0; i < strings.length; i++) {
                try {
                    intervals[i] = Integer.parseInt(strings[i]);
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            return intervals;
        }

        return null;
    }

    /**
     * Gives 120000, 300000 and 600000 ms in turn. After that it returns -1000 and rewinds, which
     * signals that the retries are used up.
     */
    public final long nextRetryDelay() {
        long retryDelay;
        if (retryIndex >= retryDelays.length) {
            retryIndex = 0;
            retryDelay = -1;
        } else {
            retryDelay = retryDelays[retryIndex];
            retryIndex++;
        }

        return TimeUnit.SECONDS.toMillis(retryDelay);
    }

    public void start(UserTagConfig listener) {
        synchronized (this) {
            // Only the first call from INVALID goes on; later calls leave the running instance and
            // its listener unchanged.
            if (State.INVALID != state) {//INIT_ING,IDLE,RUNNING 状态已经起来了
                return;
            }

            state = State.INIT_ING;
        }

        // Set before init is queued on the executor, so syncs started after init can read it
        // through getListener.
        this.listener = listener;


        /*在后台线程执行初始化*/
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                init();
                return null;
            }
        }, executor);
    }

    public final long resolveDelay(boolean isRetry) {
        long delay;
        if (isRetry) {
            delay = nextRetryDelay();
            // Once the three retries are spent, a failure falls back to the regular interval
            // sequence.
            if (delay <= 0) {//重试次数用完，采用常规间隔
                delay = nextScheduleDelay();
                retryIndex = 0;
            }
        } else {
            delay = nextScheduleDelay();
            retryIndex = 0;
        }
        return delay;
    }

    /**
     * A positive forDelay, such as init's restored wait, is used as given. Cancelling the tag
     * first leaves at most one pending job, and setExact takes milliseconds.
     */
    public final void scheduleJob(boolean isRetry, long forDelay, String from) {
        //设置调度
        long delay = forDelay > 0 ? forDelay : resolveDelay(isRetry);

        Bundle bundle = new Bundle();
        bundle.putString("name_s", "eSetJob");
        bundle.putLong("schedule_time_l", delay);
        bundle.putString("from_source_s", from);
        Analytics.tracker.track(bundle);

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putLong("schedule_time_l", delay);
        extras.putString("from_source_s", from);

        JobManager.instance().cancelAllForTag("uTag.uTagJob");

        JobRequest request = new JobRequest.Builder("uTag.uTagJob")
                .setBackoffCriteria(5000L, JobRequest.BackoffPolicy.LINEAR)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .setExact(delay)
                .addExtras(extras)
                .setUpdateCurrent(true)
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .build();
        request.schedule();
    }

    public void runJob(final String from, @Nullable PersistableBundleCompat extras) {
        synchronized (this) {
            // During startup the request is only remembered, and init runs it. A run that is
            // already going drops the new call, so syncs never overlap.
            if (State.INVALID == state || State.INIT_ING == state) {
                allowDirectCall = true;
                return;
            } else if (State.RUNNING == state) {
                return;
            }
            state = State.RUNNING;
        }

        Task.call(new ConfigSyncTask(extras), executor)
                .continueWithTask(new Continuation<Boolean, Task<Object>>() {
                    @Override
                    public Task<Object> then(Task<Boolean> inputTask) throws Exception {
                        // State returns to IDLE before the next job is scheduled, so a job that
                        // fires early is not dropped.
                        state = State.IDLE;
                        // a sync that threw has no result and counts as failed
                        boolean succeeded = Boolean.TRUE.equals(inputTask.getResult());
                        boolean isRetry = !succeeded;
                        String nextFrom = succeeded ? "from_retry_job" : from;
                        // Failure schedules a retry that keeps the original source. Success
                        // schedules the regular interval, labelled "from_retry_job".
                        scheduleJob(isRetry, 0, nextFrom);
                        return null;
                    }
                }, executor);

    }

    public UserTagConfig getListener() {
        return listener;
    }

    /**
     * 设置线程池调度器
     */
    public void setExecutor(ExecutorService executor) {
        // A null or shut-down executor is ignored, and the previous executor stays in use.
        if (null != executor && !executor.isShutdown()) {
            this.executor = executor;
        }
    }

    public static class DefaultConfigApplier implements ConfigApplier {

        @Override
        public void apply(Bundle keywordBundle, Context context) {
            // Reports the applied keyword bundle together with the interval string currently in
            // config.
            Analytics.reportConfig(keywordBundle, ConfigStore.getString("uaYk5Qg", "1,30,60,1200,3600"));
        }
    }

}

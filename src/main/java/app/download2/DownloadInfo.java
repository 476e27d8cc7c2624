/*
 * Tracks one download's content-provider row, decides when it may run, splits it into byte ranges
 * for worker threads and folds their reports into one status. TaskCursorLoader builds an instance
 * from a cursor. enqueue or startTask sets status 190 and adds it to DownloadQueue. startDownload
 * either resumes saved ranges or hands a fresh download to DownloadTask, and scheduleThreads lays
 * out new ranges and submits them to the executor. Workers report back through sendStatusChange,
 * onThreadProgress and postResult, which all post to one Handler, so the shared status and byte
 * fields are changed on a single thread. Each outcome is written to the row, broadcast to the
 * app's own package with the DownloadInfo2 mirror attached and passed to the DownloadListener, and
 * outcomes that end the current run remove the id from DownloadQueue.
 */
package app.download2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import app.download2.ThreadInfoCodec.ThreadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DownloadInfo {
    public long downloadId;
    public String uri;
    public boolean noIntegrity;
    public String hint;
    public String filePath;
    public String mimeType;
    public int destination;
    public int visibility;
    public int control;
    public int status;
    public int numFailed;
    public long retryDelay;
    public long retryAfter;
    public String notificationExtras;
    public String cookieData;
    public String userAgent;
    public String referer;
    public long totalBytes;
    public long currentBytes;
    public String etag;
    public int uid;
    public int scanned;
    public boolean deleted;
    public String mediaProviderUri;
    public boolean isPublicApi;
    public int allowedNetworkTypes;
    public boolean allowRoaming;
    public String title;
    public String description;
    public int bypassRecommendedSizeLimit;
    public String uriLocation;
    public String redirectUrl;
    /**
     * Byte ranges, one per worker. They are rebuilt by message 3, restored from the threads_msg
     * column by readRecord and summed for progress. While null, messages 1 and 2 return early.
     */
    public List<ThreadInfo> threadInfos;
    /**
     * Read from is_support_range. Message 3 can split the download only when this is true, and
     * saveProgress keeps the ranges of a stopped download only when it is true.
     */
    public boolean supportRange = false;
    /**
     * Mirror built by readRecord from this object. The handler copies status, byte counts,
     * response code and error text into it before it is broadcast or handed to the listener.
     */
    public DownloadInfo2 downloadInfo;
    /**
     * Bytes already counted when the current ranges were laid out. Message 2 adds the workers'
     * downloadedBytes to it, so those counts start from zero at each layout.
     */
    public long baseBytes = 0L;
    /**
     * Set from lastmod by readRecord; handleFinalStatus measures elapsed time from it.
     */
    public long startTime;
    public List<Pair<String, String>> headers = new ArrayList<>();
    public Context context;
    public ExecutorService executor;
    public NetworkMonitor networkMonitor;
    public DownloadListener callback;
    /**
     * Time and byte count of the last progress write. Message 2 writes again only after more than
     * 1000 ms and more than 4096 bytes past these.
     */
    public long lastUpdateTime;
    public long lastRecordedBytes;
    /**
     * True while a fresh download is being started through DownloadTask. enqueue treats it like
     * queue membership, and messages 3 and 4 clear it.
     */
    public boolean started = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * all four message types run one at a time on that thread.
     */
    public Handler handler = new Handler() {

        // Handles four message types: 1 is a worker status change, 2 a progress tick, 3 a new
        // range layout and 4 the final result from postResult. Paths ending in break remove the id
        // from DownloadQueue at the bottom; paths that return keep it queued.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = 0;
            boolean statusSet = false;
            switch (msg.what) {
                case 1: // 子线程状态发生变化
                    ThreadInfo threadInfo = (ThreadInfo) msg.getData().getSerializable("status_change_bean");
                    if (threadInfo == null) return;
                    if (downloadInfo != null)
                        downloadInfo.responseCode = threadInfo.responseCode;

                    int threadIndex = threadInfo.index;
                    int threadStatus = threadInfo.status;
                    String errorMessage = (String) msg.obj;
                    // Statuses 193, 490, 195, 499, 198 and 199 from any worker become the status
                    // of the whole download at once. The status is saved only when it changes, and
                    // status messages already queued from other workers are dropped.
                    switch (threadStatus) {
                        case 193:
                        case 490:
                        case 195:
                        case 499:
                        case 198:
                        case 199: // 对于这几种状态，所有子线程统一
                            if (status != threadStatus) {
                                status = threadStatus;
                                saveProgress(errorMessage);
                            }
                            handler.removeMessages(1);
                            break;
                        default:
                            // Any error status or 194 from a worker counts as one failure of the
                            // whole download. A positive retryAfter from the worker becomes the
                            // fixed retry delay that computeRetryTime uses.
                            if (isErrorStatus(threadStatus) // 错误状态
                                    || threadStatus == 194) { // 子线程错误则使主线程错误
                                numFailed++;
                                if (threadInfo.retryAfter > 0)
                                    retryDelay = threadInfo.retryAfter;

                                // Once numFailed reaches the retry limit, e.g. the third failure
                                // with a limit of 3, the download is set to 496. Its file is
                                // removed if StatusChecks allows, and the result is saved only
                                // once.
                                if (numFailed >= DownloadConfig.getMaxRetries(context)) {
                                    if (status != 496) {
                                        status = 496;
                                        removeFile();
                                        saveProgress(errorMessage);
                                    }
                                    handler.removeMessages(1);
                                    break;
                                }
                            }
                            // Aggregates all workers. Statuses 200, 192 and 194 give 192, because
                            // a running worker wins over a failed one; 200, 200 and 194 give 194;
                            // all 200 give 200. Mixes with none of these, such as 200 and 193,
                            // leave status unchanged. An empty list leaves allSuccess true and
                            // yields 200.
                            int failedThreadCount = 0;
                            boolean allSuccess = true;
                            boolean threadFailed = false;
                            boolean threadRunning = false;
                            if (threadInfos == null) return;
                            for (ThreadInfo info : threadInfos) {
                                if (info.status != 200) {
                                    allSuccess = false;
                                }
                                if (isErrorStatus(info.status)) {
                                    failedThreadCount++;
                                    threadFailed = true;
                                }

                                // This count equals the list size only at the last element, and
                                // only when every worker is in an error status. The download then
                                // takes that last worker's status and skips the summary below.
                                if (failedThreadCount == threadInfos.size()) { // 所有子线程都出错
                                    status = info.status;
                                    statusSet = true;
                                    break;
                                }
                                if (info.status == 194) {
                                    threadFailed = true;
                                }
                                if (info.status == 192) {
                                    threadRunning = true;
                                }
                            }

                            if (!statusSet) {
                                if (allSuccess) { // 所有子线程都完成
                                    status = 200;
                                }

                                if (threadRunning) { // 有子线程正常
                                    status = 192;
                                } else if (threadFailed) { // 没有子线程正常，但有子线程错误
                                    status = 194;
                                }
                            }

                            // The file is deleted only for statuses StatusChecks.isDeletable
                            // accepts. saveProgress then writes the row and runs handleFinalStatus
                            // for the new status.
                            removeFile();
                            saveProgress(errorMessage);
                            // While any worker is still running, the download stays in
                            // DownloadQueue and later status messages are still handled.
                            if (status == 192) {
                                return;
                            }
                            handler.removeMessages(1);
                            break;
                    }
                    break;
                case 2: // 下载进度发生变化

                    if (threadInfos == null)
                        return;

                    // Progress is the base from the last layout plus what every range has
                    // downloaded since then.
                    long current = 0;
                    for (ThreadInfo info : threadInfos) {
                        current += info.downloadedBytes;
                    }

                    currentBytes = baseBytes + current;
                    long nowSendTime = System.currentTimeMillis();
                    // Both thresholds must be passed. If enough time has passed but 4096 bytes or
                    // fewer were added, lastUpdateTime is not reset, so the next message tries the
                    // write again. Example: 1500 ms and 10000 bytes since the last write trigger
                    // it.
                    if (nowSendTime - lastUpdateTime > 1000) { // 每秒更新一次进度
                        if (currentBytes - lastRecordedBytes > 4096) {
                            ContentValues values = new ContentValues();
                            values.put("threads_msg", ThreadInfoCodec.encode(threadInfos));
                            values.put("current_bytes", currentBytes);
                            context.getContentResolver().update(getUri(), values, null, null);
                            if (downloadInfo != null) {
                                downloadInfo.totalBytes = totalBytes;
                                downloadInfo.currentBytes = currentBytes;
                                downloadInfo.hint = filePath;
                            }
                            broadcastAction("download_progress_changed");
                            lastUpdateTime = System.currentTimeMillis();
                            lastRecordedBytes = currentBytes;
                        }
                    }

                    return;
                case 3: // 启动子线程去下载
                    // Ranges restart from the current byte count. started is cleared, so enqueue
                    // no longer treats the download as active unless it is queued.
                    baseBytes = currentBytes;
                    started = false;
                    threadInfos = new ArrayList<>();
                    // Remaining bytes are split evenly, and the last range takes the remainder.
                    // Example with totalBytes 10,485,760, currentBytes 0 and 3 tasks: segment is
                    // 3,495,253, giving ranges 0–3,495,252, 3,495,253–6,990,505 and
                    // 6,990,506–10,485,760, because the last endPos is totalBytes itself.
                    long segment = (totalBytes - currentBytes) / DownloadConfig.getMaxTasks(context);
                    // Multiple ranges need range support, a non-zero segment and more than
                    // 5,242,880 bytes; otherwise one range covers the whole file from position 0.
                    if (supportRange && segment > 0 && totalBytes > 1024 * 1024 * 5) {
                        // 文件大于5M时开启多线程下载，否则单线程下载
                        for (index = 0; index < DownloadConfig.getMaxTasks(context); index++) {
                            ThreadInfo threadInfo1 = new ThreadInfo();
                            threadInfo1.startPos = currentBytes + (segment * index);
                            threadInfo1.endPos = index == DownloadConfig.getMaxTasks(context) - 1 ? totalBytes
                                    : currentBytes + ((index + 1) * segment) - 1;
                            threadInfo1.index = index;
                            threadInfo1.status = 192;
                            threadInfos.add(threadInfo1);
                        }
                    } else {
                        // the single thread downloads the whole file again, so nothing is on disk yet
                        baseBytes = 0;
                        ThreadInfo threadInfo1 = new ThreadInfo();
                        threadInfo1.startPos = 0;
                        threadInfo1.endPos = totalBytes;
                        threadInfo1.index = 0;
                        threadInfo1.status = 192;
                        threadInfos.add(threadInfo1);
                    }
                    // The new ranges are written before any worker starts, so a restart reads this
                    // layout from threads_msg. lastRecordedBytes is reset, so the next progress
                    // write is compared against zero.
                    persistInfo(); // 每次重启线程都改变progress
                    lastRecordedBytes = 0;
                    // A download at 490 or marked deleted gets its layout saved but no workers,
                    // and falls through to removal from DownloadQueue.
                    if (status != 490 && !deleted) {
                        startThreads();
                        return;
                    }
                    break;
                case 4: // 处理下载结果

                    // These are the three arguments given to postResult.
                    int code = msg.arg1;
                    int responseCode = msg.arg2;
                    String errorMsg = (String) msg.obj;
                    if (downloadInfo != null) {
                        downloadInfo.responseCode = responseCode;
                        downloadInfo.errorMessage = errorMsg;
                    }
                    started = false;
                    boolean canRetry = false;
                    // A worker error code becomes 195 if the connection check fails now. Otherwise
                    // it uses up one retry and becomes 194 while numFailed stays below the limit.
                    // With no retry, the code itself becomes the status, except that a status of
                    // 195 is kept, including one set before this message.
                    if (DownloadWorker.isErrorCode(code)) {

                        if (checkConnection() != ConnectionResult.OK) {
                            status = 195; // 这种情况认为网络有问题
                        } else {
                            numFailed = numFailed + 1;
                            if (numFailed < DownloadConfig.getMaxRetries(context)) {
                                status = 194;
                                canRetry = true;
                            }
                        }
                    }
                    if (!canRetry) {
                        if (status != 195) status = code;
                    }
                    // The row is written first, then notifications go out for the same status.
                    saveStatusWithError(errorMsg);
                    handleFinalStatus(errorMsg);
                    break;
                default:
                    return;
            }
            DownloadQueue.getInstance().remove(downloadId);
        }

    };

    public int randomOffset;

    /**
     * Stores the collaborators only; every download field is filled in afterwards by
     * TaskCursorLoader.readRecord.
     */
    public DownloadInfo(Context context, NetworkMonitor networkMonitor, DownloadListener callback) {
        this.context = context;
        this.networkMonitor = networkMonitor;
        this.callback = callback;
        // randomOffset lies in 0..1000, so the backoff multiplier in computeRetryTime ranges from
        // 1000 to 2000 per failure.
        this.randomOffset = RandomHolder.random.nextInt(1001);
    }

    // 计算下次重试时间
    public long computeRetryTime(long now) {
        // With no failures there is no wait, so the current time is returned.
        if (numFailed == 0) return now;

        long when;
        if (retryDelay > 0) {
            // A positive retryDelay, taken from a thread's retryAfter, replaces the backoff with a
            // fixed delay after retryAfter.
            when = retryAfter + retryDelay;
        } else {
            // Backoff grows linearly with numFailed from the time the last 194 was saved. Example:
            // if getInterval() returned 1, then randomOffset 500 and numFailed 2 give retryAfter +
            // 1 × 1500 × 2, i.e. 3000 later.
            when = retryAfter + (DownloadConfig.getInterval()) * (randomOffset + 1000) * numFailed;
        }

        return when;
    }

    /**
     * Read-only view over headers; changes made later by readHeaders still show through it.
     */
    public Collection<Pair<String, String>> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    /**
     * Requestor restrictions apply only to public-API downloads. An allowedNetworkTypes of -1
     * allows every type; otherwise its bits are tested against mapNetworkFlag. Example: allowed 2
     * on a mobile network gives 1 & 2 = 0, so the download is refused. Downloads that pass go on
     * to the size check.
     */
    public final ConnectionResult checkAllowedNetwork(int type) {
        if (isPublicApi) {
            int flag = mapNetworkFlag(type);
            boolean allowAllNetworkTypes = allowedNetworkTypes == -1;
            if (!allowAllNetworkTypes && (flag & allowedNetworkTypes) == 0) {
                return ConnectionResult.TYPE_DISALLOWED_BY_REQUESTOR;
            }
        }
        return checkSize(type);
    }

    /**
     * Turns a ConnectivityManager type into a single bit. Any other type maps to 0, which no mask
     * except -1 accepts.
     */
    public final int mapNetworkFlag(int connectivity) {
        switch (connectivity) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Returns how long a scheduler should wait before looking at this download again. Example: a
     * 194 download whose retry time is 3000 ms away returns 3000, and once that time has passed it
     * returns 0.
     */
    public long getRemainingDelay(long now) {
        if (StatusChecks.isTerminal(status)) {
            // the download is not waiting for anything; no need to get called back.
            return Long.MAX_VALUE;
        }
        if (status == 194) {
            // the download was waiting, now it's time to try again
            long when = computeRetryTime(now);
            if (when <= now) {
                return 0;
            } else {
                return when - now;
            }
        }
        // download is ready to run; don't call back later
        return 0;
    }

    /**
     * Checks run in order: no connected network, a blocked state, roaming not permitted, then
     * requestor network type and size. The first check that fails is returned.
     */
    public ConnectionResult checkConnection() {
        NetworkInfo info = networkMonitor.getNetworkInfo(uid);
        if (info != null && info.isConnected()) {

            if (info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {
                return ConnectionResult.BLOCKED;
            }

            if (networkMonitor.isRoaming() && !isRoamingAllowed()) {
                return ConnectionResult.CANNOT_USE_ROAMING;
            }
            return checkAllowedNetwork(info.getType());
        } else {
            return ConnectionResult.NO_CONNECTION;
        }
    }

    /**
     * Copies status and error into the mirror, then sends the listener call, event and broadcast
     * for that status. Statuses 190, 192, 199 and 490 match no branch and notify nothing; only
     * statuses that isErrorStatus rejects reach the failure branch.
     */
    public final void handleFinalStatus(String errorMsg) {
        if (downloadInfo != null) {
            downloadInfo.status = status;
            downloadInfo.errorMessage = errorMsg;
        }

        if (status == 198) {
            if (callback != null)
                callback.onStop(downloadInfo);
            DownloadEvents.sendError(context, downloadId, 198);
            broadcastAction("download_waiting");
        } else if (status == 200) {
            /**
             * 回调onComplete
             */
            if (callback != null)
                callback.onComplete(downloadInfo);

            // Speed is in KB per second: bytes × 1000 / (1024 × ms). Example: 2,048,000 bytes in
            // 2000 ms gives 1000.
            long ct = System.currentTimeMillis();
            long cost = ct - startTime;
            //totalBytes是byte，cost是ms
            long per = 1000 * totalBytes / (1024 * cost);
            DownloadEvents.sendEnd(context, downloadId, mimeType, totalBytes, cost, per, numFailed);
            broadcastAction("download_completed");
        } else if (status == 193) {
            broadcastAction("paused_by_user");
            DownloadEvents.sendPause(context, downloadId);
        } else if (status == 194) {
            if (callback != null)
                callback.onStop(downloadInfo);
            DownloadEvents.sendError(context, downloadId, 194);
            broadcastAction("download_waiting");
        } else if (status == 195) {
            if (callback != null)
                callback.onStop(downloadInfo);
            broadcastAction("download_waiting");
            DownloadEvents.sendError(context, downloadId, 195);
        } else if (status == 499) {
            if (callback != null)
                callback.onStop(downloadInfo);
            DownloadEvents.sendError(context, downloadId, 499);
        } else if (isErrorStatus(status)) {
            // Ranges and the byte count are cleared in memory after a failure; both callers write
            // the row before calling this. The fail event is sent only when some time has elapsed,
            // so the speed division has a non-zero divisor.
            threadInfos = null;
            currentBytes = 0;
            broadcastAction("download_failed");
            long cost = System.currentTimeMillis() - startTime;
            if (cost != 0) {
                long per = 1000 * totalBytes / (1024 * cost);
                DownloadEvents.sendFail(context, downloadId, mimeType, totalBytes, cost, per, numFailed, status, uri);
            }
            if (callback != null) {
                callback.onFail(uri, downloadInfo);
            }
        }
    }

    /**
     * Keeps the first executor it is given. When canResume allows, status is set to 190 and
     * written to the row only if it changed, the pending broadcast goes out and the download joins
     * DownloadQueue. The return value tells whether it was queued.
     */
    public final boolean startTask(ExecutorService executorService) {
        if (executor == null) {
            executor = executorService;
        }
        final boolean start = canResume();
        if (start) {
            if (status != 190) {
                status = 190;
                final ContentValues values = new ContentValues();
                values.put("status", status);
                context.getContentResolver().update(getUri(), values, null, null);
            }
            if (downloadInfo != null) downloadInfo.status = status;
            broadcastAction("download_pending");
            DownloadQueue.getInstance().add(this);
        }
        return start;
    }

    /**
     * Locks on this instance, so concurrent callers cannot both queue it. A download already
     * queued or started reports true without being started again.
     */
    public boolean enqueue(ExecutorService executor) {
        synchronized (this) {
            if (DownloadQueue.getInstance().contains(downloadId) || started) {
                return true;
            } else {
                return startTask(executor);
            }
        }
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(StatusChecks.getContentUri(context), downloadId);
    }

    /**
     * The listener runs while holding this instance's lock, the same lock enqueue takes.
     */
    public boolean runIfReady(CompletionListener listener) {
        synchronized (this) {
            boolean isReady = isReadyToRun();
            if (isReady) {
                listener.onComplete(this);
            }
            return isReady;
        }
    }

    /**
     * Requires scanned 0, destination 4 and a status that StatusChecks treats as runnable.
     */
    public boolean isReadyToRun() {
        return scanned == 0
                && destination == 4
                && StatusChecks.isRunnableStatus(status);
    }

    /**
     * Results go through the handler as message 4 instead of changing fields on the caller's
     * thread.
     */
    public void postResult(int code, int responseCode, String errorMsg) {
        handler.sendMessage(handler.obtainMessage(4, code, responseCode, errorMsg));
    }

    /**
     * setPackage limits delivery to this app's own package; the DownloadInfo2 mirror travels as
     * the extra.
     */
    public void broadcastAction(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_download_task_wrapper", downloadInfo);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * This only signals; message 2 recomputes progress by reading every range in threadInfos.
     */
    public void onThreadProgress(ThreadInfo threadInfo) {
        handler.sendEmptyMessage(2);
    }

    /**
     * The worker's ThreadInfo travels in the bundle and the error text as obj; message 1 reads
     * both.
     */
    public void sendStatusChange(ThreadInfo threadInfo, String error) {
        Message message = handler.obtainMessage(1, error);
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_change_bean", threadInfo);
        message.setData(bundle);
        handler.sendMessage(message);
    }


    /**
     * Any status outside the nine listed counts as an error, including 0 and 496.
     */
    public final boolean isErrorStatus(int status) {
        return !(status == 192
                || status == 200
                || status == 194
                || status == 193
                || status == 195
                || status == 490
                || status == 499
                || status == 198
                || status == 190);
    }

    // 开始下载
    public void startDownload() {
        // Resumed downloads are set to 192 right away; a fresh download is set to 192 after
        // DownloadTask starts. When the connection check fails, result 495 is posted and the row
        // is not touched here.
        boolean handled = false;
        // Existing thread ranges are resumed directly. Only a fresh download checks the connection
        // and probes the server through DownloadTask.
        if (threadInfos != null && threadInfos.size() != 0) {
            startThreads();
            handled = true;
        }

        if (!handled) {
            if (checkConnection() != ConnectionResult.OK) {
                // cannot connect to download error
                postResult(495, -1, "network unavailable");
                return;
            } else {
                started = true;
                // 启动下载线程
                DownloadTask task = new DownloadTask(context, this,
                        callback);
                task.start();
            }
        }
        ContentValues values = new ContentValues();
        values.put("threads_msg", ThreadInfoCodec.encode(threadInfos));
        status = 192;
        values.put("status", status);
        context.getContentResolver().update(getUri(), values, null, null);
        if (downloadInfo != null) downloadInfo.status = status;
        broadcastAction("download_start");
    }

    /**
     * Range layout and worker start happen on the handler thread as message 3.
     */
    public void scheduleThreads() {
        handler.sendEmptyMessage(3);
    }

    /**
     * Deletes the file only for statuses that StatusChecks.isDeletable accepts; a failed delete is
     * ignored.
     */
    public final void removeFile() {
        if (filePath != null && StatusChecks.isDeletable(status)) {
            new File(filePath).delete();
        }
    }

    /**
     * A size of 0 or less counts as unknown and passes, and so does any Wi-Fi download. On other
     * networks, a download larger than the monitor's recommended maximum is refused, and a null
     * maximum means no limit.
     */
    public final ConnectionResult checkSize(int type) {

        if (totalBytes <= 0) {
            return ConnectionResult.OK;
        }

        boolean isWifi = type == ConnectivityManager.TYPE_WIFI;
        if (isWifi) {
            return ConnectionResult.OK;
        }

        Long maxBytesOverMobile = this.networkMonitor.getRecommendedMaxBytes();
        if (maxBytesOverMobile != null && totalBytes > maxBytesOverMobile) {
            return ConnectionResult.UNUSABLE_DUE_TO_SIZE;
        }
        return ConnectionResult.OK;
    }

    /**
     * Returns the worker unchanged; every worker that startThreads submits passes through it.
     */
    @VisibleForTesting
    public final synchronized DownloadWorker prepareThread(DownloadWorker download) {
        return download;
    }

    /**
     * Only public-API downloads can be denied roaming.
     */
    public final boolean isRoamingAllowed() {
        if (isPublicApi) {
            return allowRoaming;
        } else {
            return true;
        }
    }

    /**
     * Requires executor to be set, as startTask does. A range with bytes downloaded, a positive
     * endPos and downloadedBytes of at least endPos - startPos is marked 200 and skipped; every
     * other range is set to 192 and given a new worker. Example: range 0–1000 with 1000 bytes is
     * done, and with 999 bytes it is restarted.
     */
    public final void startThreads() {
        for (ThreadInfo threadInfo : threadInfos) {
            if (threadInfo.downloadedBytes >= (threadInfo.endPos - threadInfo.startPos) && threadInfo.downloadedBytes > 0 && threadInfo.endPos > 0) { // 该线程已经完成
                threadInfo.status = 200;
            } else {
                threadInfo.status = 192;
                DownloadWorker thread = DownloadThreadFactory.create(context, networkMonitor,
                        this, SystemProvider.getExecutor(context), threadInfo);
                DownloadWorker download = prepareThread(thread);
                executor.submit(download);
            }
        }
    }

    /**
     * Writes status with path, type, hint, uri and failure counters but no byte counts; callers
     * run handleFinalStatus themselves. For 194 it stamps retryAfter with the current time, which
     * is the base of the next retry time.
     */
    public final void saveStatusWithError(String errorMsg) {
        final ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("_data", filePath);
        values.put("mimetype", mimeType);
        if (status == 200) {
            values.put("lastmod", networkMonitor.getCurrentTime());
        }
        if (status == 194) {
            retryAfter = networkMonitor.getCurrentTime();
        }
        values.put("numfailed", numFailed);
        values.put("method", retryDelay);
        values.put("hint", hint);
        values.put("uri", uri);
        if (!TextUtils.isEmpty(errorMsg)) {
            values.put("errorMsg", errorMsg);
        }
        context.getContentResolver().update(getUri(), values, null, null);
    }

    /**
     * Writes status and progress, then notifies through handleFinalStatus. When the total was
     * unknown, a finished download records its current bytes as the total.
     */
    public final void saveProgress(String errorMsg) {
        final ContentValues values = new ContentValues();
        values.put("status", status);
        if (status == 200) {
            values.put("lastmod", networkMonitor.getCurrentTime());
        }
        if (status == 194) {
            retryAfter = networkMonitor.getCurrentTime();
        }
        values.put("current_bytes", currentBytes);
        if (totalBytes <= 0 && status == 200) {
            values.put("total_bytes", currentBytes);
        }
        values.put("numfailed", numFailed);
        values.put("method", retryDelay);
        // 不支持断点续传且未在下载时，清空子线程信息
        if (!supportRange && status != 192) {
            // Clearing the list in place also empties threadInfos for the handler, so later
            // progress messages add nothing.
            values.put("threads_msg", "");
            if (threadInfos != null) {
                threadInfos.clear();
            }
        } else {
            values.put("threads_msg", ThreadInfoCodec.encode(threadInfos));
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            values.put("errorMsg", errorMsg);
        }
        context.getContentResolver().update(getUri(), values, null, null);
        handleFinalStatus(errorMsg);
    }

    /**
     * Saves what the server probe and range layout produced. etag and mimeType are written only
     * when known, so a null never overwrites a stored value.
     */
    public final void persistInfo() {
        final ContentValues values = new ContentValues();
        values.put("_data", filePath);
        values.put("hint", hint);
        if (etag != null) {
            values.put("etag", etag);
        }
        if (mimeType != null) {
            values.put("mimetype", mimeType);
        }
        values.put("is_support_range", supportRange);
        values.put("total_bytes", totalBytes);
        values.put("uri_location", uriLocation);
        values.put("threads_msg", ThreadInfoCodec.encode(threadInfos));
        context.getContentResolver().update(getUri(), values, null, null);
    }

    // 判断当前状态下是否可以开始下载
    public final boolean canResume() {

        // control 1 blocks any start. Otherwise 194 waits for its retry time, 195 and 196 wait for
        // a usable connection, 199 waits for available storage, and 198 and every unlisted status
        // stay stopped.
        if (control == 1) {
            return false;
        } else {
            switch (status) {
                case 0: // status hasn't been intialized yet, this is a new download
                case 190:
                case 192: // download is allowed to run
                    return true;
                case 194:
                {
                    long now = networkMonitor.getCurrentTime();
                    return computeRetryTime(now) <= now;
                }
                case 195:
                case 196:
                    return checkConnection() == ConnectionResult.OK;
                case 198:
                    return false;
                case 199:
                    return StorageUtil.isStorageAvailable(context);
                default: // 下载已结束，不能继续重新下载
                    return false;
            }
        }
    }

    /**
     * Reads DownloadInfo fields from the current row of a downloads cursor, and the headers
     * sub-table through the resolver. Every column lookup throws if the column is absent.
     */
    public static class TaskCursorLoader {

        public Cursor cursor;
        public ContentResolver resolver;

        public TaskCursorLoader(ContentResolver resolver, Cursor cursor) {
            this.resolver = resolver;
            this.cursor = cursor;
        }

        public final String getColumnString(final String column) {
            final int index = cursor.getColumnIndexOrThrow(column);
            final String ret = cursor.getString(index);
            // Empty strings become null, so callers only need to test for null.
            return TextUtils.isEmpty(ret) ? null : ret;
        }

        /**
         * Reads all columns before headers, because readHeaders needs downloadId for its query and
         * cookie and referer from the row.
         */
        public DownloadInfo load(Context context, NetworkMonitor networkMonitor, DownloadListener listener) {
            DownloadInfo downloadInfo = new DownloadInfo(context, networkMonitor, listener);
            readRecord(downloadInfo);
            readHeaders(downloadInfo);
            return downloadInfo;
        }

        /**
         * Refreshes an existing instance from a newer row. The file path is kept while status is
         * 192, and statuses 190, 192 and 200 are kept over the stored one; any other status is
         * reloaded. The mirror is updated last.
         */
        public void readInfo(DownloadInfo downloadInfo) {
            downloadInfo.control = getIntegerColumn("control");
            downloadInfo.deleted = getIntegerColumn("deleted") == 1;
            downloadInfo.allowedNetworkTypes = getIntegerColumn("allowed_network_types");
            downloadInfo.scanned = getIntegerColumn("scanned");
            downloadInfo.visibility = getIntegerColumn("visibility");
            downloadInfo.title = getColumnString("title");
            downloadInfo.hint = getColumnString("hint");
            downloadInfo.numFailed = getIntegerColumn("numfailed");
            if (downloadInfo.status != 192) {
                String path = getColumnString("_data");
                if (!TextUtils.isEmpty(path)) {
                    downloadInfo.filePath = path;
                }
            }
            if (downloadInfo.status != 190 && downloadInfo.status != 192
                    && downloadInfo.status != 200) {
                downloadInfo.status = getIntegerColumn("status");
            }

            if (downloadInfo.downloadInfo != null) {
                downloadInfo.downloadInfo.readInfo(downloadInfo);
            }
        }

        public final void addHeader(DownloadInfo downloadInfo, String header, String value) {
            downloadInfo.headers.add(Pair.create(header, value));
        }

        public final Integer getIntegerColumn(String column) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }

        public void readRecord(DownloadInfo inner) {
            inner.downloadId = getLongColumn("_id");
            inner.uri = getColumnString("uri");
            inner.noIntegrity = getIntegerColumn("no_integrity") == 1;
            inner.hint = getColumnString("hint");
            inner.filePath = getColumnString("_data");
            inner.mimeType = getColumnString("mimetype");
            inner.destination = getIntegerColumn("destination");
            inner.visibility = getIntegerColumn("visibility");
            inner.status = getIntegerColumn("status");
            inner.numFailed = getIntegerColumn("numfailed");
            // retryDelay comes back from the method column that saveStatusWithError and
            // saveProgress write.
            inner.retryDelay = getLongColumn("method") & 0xFFFFFFFL;
            // On a fresh instance retryAfter is 0, so both retryAfter and startTime take lastmod.
            if (inner.retryAfter == 0) {
                inner.startTime = inner.retryAfter = getLongColumn("lastmod"); // 默认设置
            }
            inner.notificationExtras = getColumnString("notificationextras");
            inner.cookieData = getColumnString("cookiedata");
            inner.userAgent = getColumnString("useragent");
            inner.referer = getColumnString("referer");
            inner.totalBytes = getLongColumn("total_bytes");
            inner.currentBytes = getLongColumn("current_bytes");
            inner.etag = getColumnString("etag");

            inner.uid = getIntegerColumn("uid");
            inner.scanned = getIntegerColumn("scanned");
            inner.deleted = getIntegerColumn("deleted") == 1;
            inner.mediaProviderUri = getColumnString("mediaprovider_uri");
            inner.isPublicApi = getIntegerColumn("is_public_api") != 0;

            inner.allowedNetworkTypes = getIntegerColumn("allowed_network_types");
            inner.allowRoaming = getIntegerColumn("allow_roaming") != 0;
            inner.title = getColumnString("title");
            inner.description = getColumnString("description");
            inner.bypassRecommendedSizeLimit = getIntegerColumn("bypass_recommended_size_limit");
            String msg = getColumnString("threads_msg");
            // Saved ranges come back from threads_msg, so startDownload can resume them directly.
            inner.threadInfos = ThreadInfoCodec.decode(inner.threadInfos, msg);
            inner.supportRange = getIntegerColumn("is_support_range") == 1;

            // Synchronized on the loader, not on the DownloadInfo.
            synchronized (this) {
                inner.control = getIntegerColumn("control");
            }

            // The mirror is built last, so it copies the fields just read.
            inner.downloadInfo = new DownloadInfo2(inner);
        }

        public final Long getLongColumn(String column) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(column));
        }

        /**
         * Rebuilds headers from scratch. A null cursor or missing column is caught, keeping the
         * headers read so far, and Cookie and Referer from the row are added after the stored
         * headers.
         */
        public final void readHeaders(DownloadInfo downloadInfo) {
            downloadInfo.headers.clear();
            Uri headerUri = Uri.withAppendedPath(downloadInfo.getUri(), "headers");
            Cursor headerCursor = resolver.query(headerUri,
                    null, null, null, null);
            try {
                int headerIndex = headerCursor
                        .getColumnIndexOrThrow("header");
                int valueIndex = headerCursor
                        .getColumnIndexOrThrow("value");
                for (headerCursor.moveToFirst(); !headerCursor
                        .isAfterLast(); headerCursor.moveToNext()) {
                    String header = headerCursor.getString(headerIndex);
                    String value = headerCursor.getString(valueIndex);
                    addHeader(downloadInfo, header, value);
                }
            } catch (Exception e) {
                // No headers
            } finally {
                if (headerCursor != null) {
                    try {
                        headerCursor.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            if (downloadInfo.cookieData != null) {
                addHeader(downloadInfo, "Cookie", downloadInfo.cookieData);
            }
            if (downloadInfo.referer != null) {
                addHeader(downloadInfo, "Referer", downloadInfo.referer);
            }
        }

    }

    /**
     * Different causes that would prevent a download from running.
     */
    public enum ConnectionResult {
        /**
         * The only value the connection checks treat as usable.
         */
        OK,
        /**
         * The network is unusable at the moment.
         */
        NO_CONNECTION,
        /**
         * The download exceeds the maximum size for this network.
         */
        UNUSABLE_DUE_TO_SIZE,
        RECOMMENDED_UNUSABLE_DUE_TO_SIZE,
        /**
         * The download cannot use the current network connection because it is roaming.
         */
        CANNOT_USE_ROAMING,
        /**
         * The requestor does not allow the current network type.
         */
        TYPE_DISALLOWED_BY_REQUESTOR,
        /**
         * The current network is blocked.
         */
        BLOCKED,
    }
}

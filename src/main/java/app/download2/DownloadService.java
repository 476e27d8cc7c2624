/*
 * Runs the download manager's loop on the main thread: the ContentObserver on the downloads URI,
 * onStartCommand and a delayed Runnable all call updateDownloads. That method keeps one
 * DownloadInfo per row id, creating it the first time a row appears and refreshing it from the
 * cursor afterwards. It asks each one to start through the starter listener, which hands it to the
 * shared executor, and schedules the next wake for the earliest pending retry. The
 * DownloadListener callbacks only refresh notifications.
 */
package app.download2;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.collection.LongSparseArray;

import java.util.concurrent.ExecutorService;

/**
 * The service the download manager runs in (DownloadProvider starts it when a download is
 * inserted). On every change of the downloads provider it loads the rows into DownloadInfo objects,
 * starts the ready ones, wakes again when a retry is due, and has DownloadNotifier show
 * DownloadQueue's active downloads; a download that ends is shown once more from the listener.
 */
public class DownloadService extends Service implements DownloadListener {

    /**
     * Maps row id to DownloadInfo. Entries persist across updates, so a running download keeps its
     * object, and nothing here removes one.
     */
    public final LongSparseArray<DownloadInfo> downloads = new LongSparseArray<>();
    public DownloadNotifier notifier;
    public NetworkMonitor networkMonitor;
    public ExecutorService executor;
    public Handler handler;
    public ContentObserver observer;

    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateDownloads();
        }
    };

    public final CompletionListener starter = new CompletionListener() {
        @Override
        public void onComplete(DownloadInfo info) {
            info.enqueue(executor);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A main-looper handler: observer callbacks and the retry runnable both run on the main
        // thread, so two calls to updateDownloads never overlap.
        handler = new Handler(Looper.getMainLooper());
        networkMonitor = new NetworkMonitor(this);
        executor = SystemProvider.getExecutor(this);
        notifier = new DownloadNotifier(this, new NotificationSink(this), SettingsProvider.getInstance(this).taskProgress);
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                updateDownloads();
            }
        };
        // notifyForDescendants is true, so changes to downloads/# rows trigger an update as well.
        getContentResolver().registerContentObserver(StatusChecks.getContentUri(this), true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateDownloads();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // updateDownloads again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        handler.removeCallbacks(updateRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void updateDownloads() {
        // Drops any pending wake first, so at most one is scheduled; a new one is posted below
        // only if a retry is still due.
        handler.removeCallbacks(updateRunnable);
        long now = networkMonitor.getCurrentTime();
        long nextRetry = Long.MAX_VALUE;
        Cursor cursor = getContentResolver().query(StatusChecks.getContentUri(this), null, null, null, null);
        if (cursor == null) {
            // With no cursor, the previous wake has already been removed and no new one is
            // scheduled.
            return;
        }
        try {
            DownloadInfo.TaskCursorLoader loader = new DownloadInfo.TaskCursorLoader(getContentResolver(), cursor);
            while (cursor.moveToNext()) {
                long id = loader.getLongColumn("_id");
                DownloadInfo info = downloads.get(id);
                if (info == null) {
                    info = loader.load(this, networkMonitor, this);
                    downloads.put(id, info);
                } else {
                    // An existing object is updated in place rather than replaced.
                    loader.readInfo(info);
                }
                info.runIfReady(starter);
                if (!DownloadQueue.getInstance().contains(id)) {
                    notifier.clearForeground(id);
                    // Only downloads outside DownloadQueue with status 194 set a delay. For
                    // example, delays of 30000 and 5000 ms leave nextRetry at 5000, so the service
                    // wakes in 5 seconds.
                    long delay = info.status == 194 ? info.getRemainingDelay(now) : 0;
                    if (delay > 0) {
                        nextRetry = Math.min(nextRetry, delay);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        if (nextRetry != Long.MAX_VALUE) {
            handler.postDelayed(updateRunnable, nextRetry);
        }
        // Notifications follow DownloadQueue's active tasks, not the downloads map.
        notifier.updateAll(DownloadQueue.getInstance().activeTasks);
    }

    @Override
    public void onComplete(DownloadInfo2 info) {
        notifier.updateAll(DownloadQueue.getInstance().activeTasks);
    }

    @Override
    public void onStop(DownloadInfo2 info) {
        notifier.updateAll(DownloadQueue.getInstance().activeTasks);
    }

    @Override
    public void onFail(String uri, DownloadInfo2 info) {
        notifier.updateAll(DownloadQueue.getInstance().activeTasks);
    }
}

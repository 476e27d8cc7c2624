/*
 * Builds and posts download notifications for a Service. updateAll walks the download map and
 * posts an ongoing progress notification for each running item and a completion or failure
 * notification for each finished one; items marked failed by visibility have their notification
 * removed. Posts go through the NotificationSink, except that on Android O and later one running
 * item at a time can become the service's foreground notification. foregroundId records which item
 * that is, and -1 means none. Taps and dismissals become broadcasts to the library's download
 * receiver, carrying the item's content URI.
 */
package app.download2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.core.app.NotificationCompat;

import com.apollo.downloadlibrary.R;

public class DownloadNotifier {

    public NotificationManager notificationManager;
    public Context context;

    public NotificationChannel channel;
    /**
     * Download id whose notification currently holds the service in the foreground; -1 when none
     * does.
     */
    public long foregroundId = -1;
    public Service service;
    /**
     * Progress details shared with the caller; its type, target, totalSize and url decide which
     * tap action is used and whether foreground mode is taken.
     */
    public SettingsProvider.TaskProgress progressInfo;
    public NotificationSink sink;

    public DownloadNotifier(final Service service, final NotificationSink sink, SettingsProvider.TaskProgress progressInfo) {
        this.context = service;
        this.service = service;
        this.sink=sink;
        this.progressInfo = progressInfo;
        // Set up the notification manager
        this.notificationManager = ((NotificationManager) service.getSystemService(
                Context.NOTIFICATION_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created once with low importance and registered with the manager each
            // time a notification is posted; registering an existing channel again is allowed.
            channel = new NotificationChannel("apollo_downloader_id","a_downloader", NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * Format progress text.
     */
    static public String formatPercent(Context context, long total, long current) {
        // A zero or unknown (-1) total gives null, so no percent is shown and no division by zero
        // happens.
        if (total <= 0) {
            return null;
        }
        // The percent is an integer and truncated: 50 of 200 bytes gives 25, and 199 of 200 gives
        // 99.
        int progress = (int) (current * 100 / total);
        return context.getString(R.string.download_percent, progress);
    }

    public void clearForeground(long downloadId) {
        // Only the item currently in the foreground releases it, and stopForeground(true) also
        // removes its notification.
        if (foregroundId==downloadId) {
            foregroundId = -1;
            service.stopForeground(true);
        }
    }

    public void showNotification(final long id,  String title, int status, String hint, long timeStamp) {

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"apollo_downloader_id");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroup("download");
            }
        }catch (Exception ignored){
        }

        builder.setSmallIcon(R.drawable.stat_sys_download_anim);
        // set title
        if (title == null || title.length() == 0) {
            title = context.getResources().getString(R.string.download_unknown_title);
        }
        // build pending intent
        Uri downloadUri = ContentUris.withAppendedId(DownloadUtils.getContentUri(context), id);
        // set text
        final boolean isFailed =  DownloadUtils.isFailedStatus(status);
        builder.setContentText(isFailed ? context.getResources().getString(R.string.notification_download_failed) : context.getResources().getString(R.string.notification_download_complete));
        builder.setWhen(timeStamp);
        // set title
        builder.setContentTitle(title);
        // Tapping opens the download by default; list-type progress (type 2), or a failure with a
        // target set, opens the download list instead.
        Intent intent = new Intent(DownloadConfig.actionOpen);

        if (progressInfo!=null && progressInfo.type==2) {
            intent = new Intent(DownloadConfig.actionList);
        } else if(isFailed && progressInfo!=null && progressInfo.target!=null) {
            intent = new Intent(DownloadConfig.actionList);
        }
        intent.setClassName(context.getPackageName(),
                "com.apollo.downloadlibrary.DownloadReceiver");
        intent.setPackage(context.getPackageName());
        intent.setData(downloadUri);
        // All items share request code 0, but each intent carries its item's URI as data, so their
        // pending intents stay distinct.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);

        //set delete intent
        Intent deleteIntent = new Intent(DownloadConfig.actionHide);
        // Swiping the notification away broadcasts the hide action for the same download URI.
        deleteIntent.setClassName(context.getPackageName(),
                "com.apollo.downloadlibrary.DownloadReceiver");
        deleteIntent.setData(downloadUri);
        deleteIntent.setPackage(context.getPackageName());

        PendingIntent deletePendingIntent =
                PendingIntent.getBroadcast(context, 0, deleteIntent, 0);
        builder.setDeleteIntent(deletePendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel!=null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        sink.post(id, builder.getNotification());

        // When the finished item had been in the foreground and the listener is not ready,
        // stopForeground(false) takes the service out of foreground and the completion
        // notification just posted stays visible.
        if (foregroundId == id && !isListenerReady(progressInfo)) {
            foregroundId = -1;
            service.stopForeground(false);
        }
    }

    public void updateAll(LongSparseArray<DownloadInfo> items) {
        // Any exception while building notifications is swallowed; it ends this pass, and the items
        // after the bad one wait for the next update.
        try {
            showActive(items);
            showFinished(items);
        }catch(Exception ignored){
        }
    }

    public final boolean isListenerReady(SettingsProvider.TaskProgress progressInfo) {
        SettingsProvider.TaskProgress currentProgressInfo = this.progressInfo;
        // Reads the notifier's progressInfo field. Ready means the total size is known (not -1)
        // and a URL is present.
        return currentProgressInfo != null && currentProgressInfo.totalSize != -1 && currentProgressInfo.url != null;
    }

    public final boolean isInProgress(DownloadInfo item) {
        // For example, status 192 with visibility 0 is in progress; 192 with visibility 2, or
        // status 200, is not.
        int status = item.status;
        // Status 100 to 199 counts as running, except items in visibility 2.
        return 100 <= status && status < 200 && item.visibility!=2;
    }

    public final void showActive(LongSparseArray<DownloadInfo> items) {
        for (int i=0;i<items.size();i++) {
            DownloadInfo item = items.valueAt(i);

            if (isInProgress(item)) {
                long totalBytes = item.totalBytes;
                long currentBytes = item.currentBytes;
                long id = item.downloadId;
                String title = item.title;
                if (title == null || title.length() == 0) {
                    title = context.getResources().getString(R.string.download_unknown_title);
                }
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "apollo_downloader_id");

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        builder.setGroup("download");
                    }
                }catch (Exception ignored){
                }
                // set small icon
                int statusIconId = R.drawable.stat_sys_download_anim;
                // Status 196 replaces the progress bar with a warning icon and the need-Wi-Fi
                // text.
                if (item.status == 196) {
                    statusIconId = R.drawable.stat_sys_warning;
                    builder.setContentText(context.getResources().getString(R.string.notification_need_wifi_for_size));
                } else {
                    // Sizes above Integer.MAX_VALUE are shown in KB so that the int casts do not
                    // overflow; -1 total shows an indeterminate bar.
                    int shift = totalBytes > Integer.MAX_VALUE ? 10 : 0;
                    // For example, a total of 3000000000 and a current count of 1500000000 shift
                    // by 10 to 2929687 and 1464843, which keeps the bar at half.
                    builder.setProgress((int) (totalBytes >> shift), (int) (currentBytes >> shift), totalBytes == -1);
                    if(!TextUtils.isEmpty(item.description)){
                        // The percent is shown only when description is non-empty, though its
                        // content is not used.
                        builder.setContentInfo(formatPercent(context, totalBytes, currentBytes));
                    }
                    builder.setContentText("");
                }
                builder.setSmallIcon(statusIconId);
                // The notification is ongoing, silent and without vibration, so periodic updates
                // make no noise and cannot be swiped away.
                builder.setOngoing(true);
                // set title
                builder.setContentTitle(title);
                builder.setWhen(item.startTime);
                builder.setSound(null);
                builder.setVibrate(null);
                // build pending intent
                final long downloadId = id;
                // A tap action is attached only when a target is set; otherwise the running
                // notification has no content intent.
                if(progressInfo!=null && progressInfo.target!=null) {
                    Intent intent = new Intent(DownloadConfig.actionList);
                    intent.setClassName(context.getPackageName(),
                            "com.apollo.downloadlibrary.DownloadReceiver");
                    intent.setPackage(context.getPackageName());
                    Uri downloadUri = ContentUris.withAppendedId(DownloadUtils.getContentUri(context), downloadId);
                    intent.setData(downloadUri);
                    PendingIntent pendingIntent =
                            PendingIntent.getBroadcast(context, 0, intent, 0);
                    builder.setContentIntent(pendingIntent);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (channel!=null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }
                // Only one running item can hold the foreground, and only on O or later while the
                // listener is not ready. The first item seen claims it when foregroundId is -1,
                // and later passes keep it with that same item; every other item is posted through
                // the sink.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isListenerReady(progressInfo) && (foregroundId == -1 || foregroundId == item.downloadId)) {
                    foregroundId = item.downloadId;
                    // The download id, cast to int, serves as the foreground notification id.
                    service.startForeground((int)id, builder.getNotification());
                } else {
                    sink.post(id, builder.getNotification());
                }
            }
        }
    }

    public final boolean isFinished(DownloadInfo item) {
        int status = item.status;
        // Finished needs status 200 or above and visibility 1; visibility 3 at that status is
        // treated as failed and its notification is removed instead.
        return status >= 200 && item.visibility==1;
    }


    public final boolean isFailed(DownloadInfo item) {
        int status = item.status;
        return status >= 200 && item.visibility==3;
    }

    public final void showFinished(LongSparseArray<DownloadInfo> items) {
        for (int i=0;i<items.size();i++) {
            DownloadInfo item = items.valueAt(i);
            // Each finished item is reposted as a completion or failure notification on every
            // update pass, with its start time as the timestamp.
            if (isFinished(item)) {
                showNotification(item.downloadId, item.title, item.status, item.hint, item.startTime);
            }else if (isFailed(item)) {
                // Items with visibility 3 lose their notification through the sink instead of
                // getting a final one.
                sink.cancel(item.downloadId);
            }
        }
    }

}

/*
 * Each method keys a notification by the download id cast to int, so post and cancel with the same
 * id reach the same notification.
 */
package app.download2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts and removes the download notifications through NotificationManager, by download id.
 */
public class NotificationSink {

    public NotificationManager notificationManager;

    public NotificationSink(Context context) {
        // Fetched once here and reused by every call.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void post(long id, Notification notification) {
        notificationManager.notify((int) id, notification);
    }

    public void cancel(long id) {
        notificationManager.cancel((int) id);
    }
}

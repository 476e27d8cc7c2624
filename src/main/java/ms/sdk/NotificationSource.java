package ms.sdk;

import android.app.Notification;
import android.content.Context;

import ms.info.NotifyInfo;

/** Builds the system notification for an update notification. */
public interface NotificationSource {

    Notification buildNotification(Context context, NotifyInfo notifyInfo);

    /** The time the notification was received. */
    long getTime();
}

/*
 * Shows an app-update notification. It asks the SDK from AppManager whether showing is allowed and
 * creates the "nox" channel on API 26+. It takes a NotificationSource from the SDK or builds a
 * plain or big-picture one, logs an event, attaches the payload's intents and posts under an ID
 * taken round-robin from a fixed pool. Pool IDs are reused, so a new notification replaces the one
 * in its slot; with a single ID only the latest stays visible.
 */
package update.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.LinkedList;

import ms.info.NotifyInfo;
import ms.notification.AppManager;
import ms.notification.Payload;
import ms.sdk.NoxReporter;
import ms.sdk.NotificationSource;
import ms.stats.EventBuilder;
import ms.stats.EventLogger;

public class NotificationHelper {

  /**
   * Holds the pool IDs in rotation order. It is filled from notifyIds in the static block, and its
   * size stays fixed because nextId re-appends each ID it polls.
   */
  public static final LinkedList<Integer> idQueue = new LinkedList<Integer>();

  // change this array size to increase concurrency
  public static final int[] notifyIds = new int[] {
      1110,
  };

  static {
    for (int n : notifyIds) {
      idQueue.addLast(n);
    }
  }

  /**
   * Takes the head and puts it back at the tail: with [1110] it always yields 1110, and with [a,
   * b] it yields a, b, a, b. It throws only if the pool is empty.
   */
  public static int nextId() {
    if (idQueue.isEmpty()) {
      throw new IllegalStateException("impossible");
    }

    final int notifyId = idQueue.poll();
    idQueue.addLast(notifyId);

    return notifyId;
  }

  /**
   * @param context {@link Context}
   * @param notification {@link Payload}
   * @return true when success false when fail
   */
  public static boolean showUpdateNotification(Context context, final Payload notification) {
    boolean currentCanShowUpdateNotification = AppManager.getInstance().getSdk().currentCanShowUpdateNotification(context, notification);
    if (!currentCanShowUpdateNotification) {
      return false;
    }

    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The channel is created once, with high importance; later calls find it and skip creation.
      if (notificationManager != null && notificationManager.getNotificationChannel("nox") == null) {
        NotificationChannel channel = new NotificationChannel("nox", "nox", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
      }
    }

    // build & show notification
    NotificationSource source = AppManager.getInstance().getSdk().createUpdateNotification(notification);
    // When the SDK supplies no source, the built-in one is chosen by whether the payload has a
    // picture.
    if (source == null) {
      source = createNotification(context, notification.icon, notification.picture, notification.timestamp);
    }

    // Logged before posting, with the source's time; for built-in sources this is the payload
    // timestamp.
    EventLogger.log(67305333, EventBuilder.build(source.getTime(), notification.tag, "notify"), true);

    Notification systemNotification = source.buildNotification(context, notification.info);

    systemNotification.contentIntent = notification.intent;
    systemNotification.deleteIntent = notification.deleteIntent;

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The slot is cancelled and then reposted, so whatever notification held this ID is removed
    // first.
    final int cancelNotificationId = nextId();
    notificationManager.cancel(cancelNotificationId);
    notificationManager.notify(cancelNotificationId, systemNotification);

    NoxReporter noxReporter = AppManager.getInstance().getSdk().getNoxReporter();
    if (noxReporter != null) {
      noxReporter.onNotificationShown();
    }
    return true;
  }

  public static void cancelNotifications(Context context, NotifyInfo notifyInfo) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels every ID in the pool, whichever notification each currently holds.
    for (Integer id : idQueue) {
      notificationManager.cancel(id);
    }
  }

  /**
   * A null picture gives the plain layout; any picture gives the big-picture layout.
   */
  public static NotificationSource createNotification(Context context, Bitmap icon, Bitmap picture, long timestamp) {
    if (picture == null) {
      return new PlainNotification(timestamp, icon);
    }

    return new BigPictureNotification(timestamp, icon, picture);
  }
}

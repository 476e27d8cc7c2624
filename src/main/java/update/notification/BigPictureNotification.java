/*
 * Builds an expandable notification from a custom layout holding title, content, icon and a large
 * picture. It reuses the PlainNotification constructor for receive time and icon, and its
 * loadIcon. NotificationHelper creates it when the payload carries a picture.
 */
package update.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nox.R;

import ms.info.NotifyInfo;
import ms.notification.AppManager;

/**
 * Implementation of NotificationSource
 */
@SuppressLint("LongLogTag")
public class BigPictureNotification extends PlainNotification {

  /**
   * May be null; the large-image view then keeps whatever its layout defines.
   */
  public final Bitmap largeImage;

  public BigPictureNotification(long receiveTime, Bitmap icon, Bitmap largeImage) {
    super(receiveTime, icon);
    this.largeImage = largeImage;
  }

  @Override
  public Notification buildNotification(Context context, NotifyInfo notifyInfo) {
    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.nox_notification_big_picture);

    rv.setTextViewText(R.id.app_update_notification_title, notifyInfo.title);
    rv.setTextViewText(R.id.app_update_notification_content, notifyInfo.content);
    // An icon passed to the constructor takes precedence; otherwise it is loaded from iconUrl. On
    // null, the icon view keeps its layout image.
    Bitmap icon = loadIcon(context, notifyInfo.iconUrl);
    if (icon != null) {
      rv.setImageViewBitmap(R.id.app_update_notification_icon, icon);
    }

    if (largeImage != null) {
      rv.setImageViewBitmap(R.id.app_update_notification_large_image, largeImage);
    }

    Notification notification;
    // On API 26 and later the builder needs a channel id; "nox" matches the channel
    // NotificationHelper creates.
    if (Build.VERSION.SDK_INT >= 26) {
      // The same RemoteViews serves as both the collapsed and the expanded content.
      notification = new NotificationCompat.Builder(context, "nox")
          .setAutoCancel(true)
          .setContent(rv)
          .setSmallIcon(AppManager.getInstance().getSdk().getNotificationIconRes())
          .setCustomBigContentView(rv)
          .build();
    } else {
      notification = new NotificationCompat.Builder(context)
          .setAutoCancel(true)
          .setContent(rv)
          .setSmallIcon(AppManager.getInstance().getSdk().getNotificationIconRes())
          .setCustomBigContentView(rv)
          .build();
    }

    // bigContentView is also set directly on the built Notification; the field exists from API 16.
    if (Build.VERSION.SDK_INT >= 16) {
      notification.bigContentView = rv;
    }
    return notification;
  }
}

/*
 * Default NotificationSource: fills a RemoteViews layout with title, content and icon from
 * NotifyInfo and wraps it in a NotificationCompat notification that cancels itself when tapped. It
 * keeps the receive time for getTime and an optional preset icon. loadIcon prefers that icon over
 * loading iconUrl. BigPictureNotification extends it and adds a large picture.
 */
package update.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nox.R;

import app.image.ImageLoader;
import ms.info.NotifyInfo;
import ms.notification.AppManager;
import ms.sdk.NotificationSource;

/**
 * Implementation of NotificationSource
 */
@SuppressLint("LongLogTag")
public class PlainNotification implements NotificationSource {

  public final Bitmap icon;

  /**
   * The only constructor overwrites the -2, so getTime returns the receive time passed in.
   */
  public long time = -2;

  public PlainNotification(long receiveTime, Bitmap icon) {
    this.time = receiveTime;
    this.icon = icon;
  }

  @Override
  public Notification buildNotification(Context context, NotifyInfo notifyInfo) {
    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.nox_notification);
    rv.setTextViewText(R.id.app_update_notification_title, notifyInfo.title);
    rv.setTextViewText(R.id.app_update_notification_content, notifyInfo.content);
    // Uses the preset icon if one was given; a null result leaves the layout's own icon.
    Bitmap icon = loadIcon(context, notifyInfo.iconUrl);
    if (icon != null) {
      rv.setImageViewBitmap(R.id.app_update_notification_icon, icon);
    }

    // API 26+ needs the "nox" channel id, which NotificationHelper creates before posting; earlier
    // versions use the builder without a channel.
    if (Build.VERSION.SDK_INT >= 26) {
      return new NotificationCompat.Builder(context, "nox")
          .setAutoCancel(true)
          .setContent(rv)
          .setSmallIcon(AppManager.getInstance().getSdk().getNotificationIconRes())
          .build();
    } else {
      return new NotificationCompat.Builder(context)
          .setAutoCancel(true)
          .setContent(rv)
          .setSmallIcon(AppManager.getInstance().getSdk().getNotificationIconRes())
          .build();
    }
  }

  @Override
  public long getTime() {
    return time;
  }

  /**
   * Returns the preset icon when set. Otherwise the local variable hides the field and holds the
   * drawable from ImageLoader. Only a BitmapDrawable can be turned into a bitmap; any other
   * drawable, or none, gives null.
   */
  public Bitmap loadIcon(Context context, String url) {
    if (icon != null) {
      return icon;
    }

    Drawable icon = ImageLoader.loadDrawable(context, url);
    if (icon != null && icon instanceof BitmapDrawable) {
      return ((BitmapDrawable) icon).getBitmap();
    }
    return null;
  }

}

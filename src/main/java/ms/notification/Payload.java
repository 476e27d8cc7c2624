package ms.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import ms.info.NotifyInfo;

/** One update notification to show: its text, pictures, time, tag and the intents it fires. */
public class Payload {

    public NotifyInfo info;
    public Bitmap icon;
    /** With a picture the notification uses the big-picture layout. */
    public Bitmap picture;
    public long timestamp;
    public String tag;
    /** Fired when the notification is clicked. */
    public PendingIntent intent;
    /** Fired when the notification is dismissed. */
    public PendingIntent deleteIntent;
}

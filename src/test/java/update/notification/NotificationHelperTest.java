package update.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalnonia.zyl.Collector;
import com.nox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ms.info.NotifyInfo;
import ms.notification.AppManager;
import ms.notification.Payload;
import ms.sdk.NoxReporter;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private Collector collector;
    private int told;

    @After
    public void stop() throws Exception {
        collector.close();
        AppManager.getInstance().setSdk(new AppManager.Sdk());
    }

    private Payload payload(Bitmap picture) {
        Payload payload = new Payload();
        payload.info = new NotifyInfo();
        payload.info.title = "T1";
        payload.info.content = "C1";
        payload.icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        payload.picture = picture;
        payload.timestamp = 777;
        payload.tag = "t1";
        payload.intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        return payload;
    }

    private View shown(RemoteViews views, int layout) {
        assertEquals(layout, views.getLayoutId());
        View view = views.apply(context, new FrameLayout(context));
        assertEquals("T1", ((TextView) view.findViewById(R.id.app_update_notification_title)).getText().toString());
        assertEquals("C1", ((TextView) view.findViewById(R.id.app_update_notification_content)).getText().toString());
        assertEquals(4, width(view, R.id.app_update_notification_icon));
        return view;
    }

    private static int width(View view, int id) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsPlainThenBigPictureAndCancels() throws Exception {
        collector = new Collector();
        AppManager.getInstance().setSdk(new AppManager.Sdk() {
            public NoxReporter getNoxReporter() {
                return () -> told++;
            }
        });
        Payload plain = payload(null);
        assertTrue(NotificationHelper.showUpdateNotification(context, plain));
        Notification notification = shadowOf(manager).getNotification(1110);
        shown(notification.contentView, R.layout.nox_notification);
        assertSame(plain.intent, notification.contentIntent);
        assertEquals(R.drawable.nox_notification_icon, notification.getSmallIcon().getResId());
        assertEquals("Nox", collector.await(67305333, "time_l", 777, "tag_s", "t1", "action_s", "notify").getString("module"));

        // The channel is made only when missing, so what the user changed in it stays.
        manager.createNotificationChannel(new NotificationChannel("nox", "changed", NotificationManager.IMPORTANCE_LOW));
        assertTrue(NotificationHelper.showUpdateNotification(context, payload(Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888))));
        assertEquals("changed", manager.getNotificationChannel("nox").getName());
        assertEquals(6, width(shown(shadowOf(manager).getNotification(1110).bigContentView, R.layout.nox_notification_big_picture),
                R.id.app_update_notification_large_image));
        assertEquals(2, told);

        NotificationHelper.cancelNotifications(context, plain.info);
        assertNull(shadowOf(manager).getNotification(1110));
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(NotificationHelper.showUpdateNotification(context, plain));
        assertNull(shadowOf(manager).getNotification(1110));
    }
}

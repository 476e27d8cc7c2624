/*
 * Checks the notifications DownloadService posts through DownloadNotifier for a download's
 * progress, completion, failure and Wi-Fi wait, and what a completion click does. Downloads run
 * against the base class's mock server. The shadow notification manager and the service's shadow
 * show what was posted or made foreground.
 */
package app.download2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.collection.LongSparseArray;

import com.apollo.downloadlibrary.DownloadReceiver;
import com.apollo.downloadlibrary.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** DownloadService shows the downloads through DownloadNotifier; clicks reach DownloadReceiver. */
public class DownloadNotifierTest extends DownloadTestBase {

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(Notification n, String key) { return String.valueOf(n.extras.getCharSequence(key)); }

    @Test public void showsProgressThenCompleteAndClickOpensTheFile() throws Exception {
        // Throttled bodies keep the download running long enough to catch its foreground progress
        // notification.
        slow = true;
        long id = insert("/small.bin", 1);
        await(id, r -> r.getAsLong("total_bytes") > 0 && r.getAsLong("current_bytes") > 0);
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertTrue(text(progress, Notification.EXTRA_INFO_TEXT).matches("\\d+%"));
        // The progress max equals the 100,000-byte file, and the title is "T" plus the path, as
        // insert builds it.
        assertEquals(100_000, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("T/small.bin", text(progress, Notification.EXTRA_TITLE));

        awaitStatus(id, 200);
        Notification done = notifications().getNotification((int) id);
        assertEquals("Download complete", text(done, Notification.EXTRA_TEXT));
        // On completion the service leaves the foreground and posts the result under the download
        // id cast to int. Its click is aimed at DownloadReceiver with the open action and the
        // row's URI.
        assertTrue(shadowOf(service).isForegroundStopped());
        Intent click = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(DownloadConfig.actionOpen, click.getAction());
        assertEquals(DownloadReceiver.class.getName(), click.getComponent().getClassName());
        assertEquals(uri(id), click.getData());

        // Firing the click must start an ACTION_VIEW for the row's URI, set the row's visibility
        // to 0 and cancel the notification.
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri(id), view.getData());
        assertEquals(0, (int) row(id).getAsInteger("visibility"));
        assertNull(notifications().getNotification((int) id));
    }

    @Test public void hiddenPostsNothingFailedShowsFailedAndWifiWaitWarns() throws Exception {
        // Visibility 2 posts nothing and does not bring the service to the foreground.
        long hidden = insert("/small.bin", 2);
        awaitStatus(hidden, 200);
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertNull(shadowOf(service).getLastForegroundNotification());

        // Lowered from the base's 100 so that the 500 download ends as failed.
        SettingsProvider.getInstance(ctx).settings.maxRetries = 1;
        long failed = insert("/e500", 1);
        awaitStatus(failed, 500);
        Notification n = notifications().getNotification((int) failed);
        assertEquals("Download failed", text(n, Notification.EXTRA_TEXT));
        assertEquals(DownloadConfig.actionOpen, shadowOf(n.contentIntent).getSavedIntent().getAction());

        DownloadInfo waiting = service.downloads.get(failed);
        // Forcing status 196 and calling updateAll directly turns the foreground notification into
        // the need-Wi-Fi warning with the warning icon.
        waiting.status = 196;
        LongSparseArray<DownloadInfo> active = new LongSparseArray<>();
        active.put(failed, waiting);
        service.notifier.updateAll(active);
        n = shadowOf(service).getLastForegroundNotification();
        assertEquals(ctx.getString(R.string.notification_need_wifi_for_size), text(n, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.stat_sys_warning, n.getSmallIcon().getResId());
    }
}

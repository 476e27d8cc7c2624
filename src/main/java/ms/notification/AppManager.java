package ms.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.nox.R;

import ms.app.AppContext;
import ms.sdk.NotificationSource;
import ms.sdk.NoxReporter;

/** Hands out the Sdk that update notifications ask what to show and whom to tell. */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private Sdk sdk = new Sdk();

    public static AppManager getInstance() {
        return instance;
    }

    public Sdk getSdk() {
        return sdk;
    }

    public void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    /**
     * The default shows update notifications whenever the user allows notifications, with the
     * app's icon (the placeholder icon when the app has none), in the built-in layouts, telling
     * no reporter. An app overrides what it decides otherwise.
     */
    public static class Sdk {

        public int getNotificationIconRes() {
            int icon = AppContext.getContext().getApplicationInfo().icon;
            return icon != 0 ? icon : R.drawable.nox_notification_icon;
        }

        public boolean currentCanShowUpdateNotification(Context context, Payload payload) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        /** Null leaves the choice to NotificationHelper's built-in sources. */
        public NotificationSource createUpdateNotification(Payload payload) {
            return null;
        }

        public NoxReporter getNoxReporter() {
            return null;
        }
    }
}

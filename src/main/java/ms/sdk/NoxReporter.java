package ms.sdk;

/** Told each time an update notification has been posted. */
public interface NoxReporter {

    void onNotificationShown();
}

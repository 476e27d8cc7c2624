/*
 * Stand-in for the keep-alive library's settings holder (outside code, not served); only its Analytics
 * part is used: the bundle of a failed start and logging it into the app's event pipeline through
 * app.daemon2.DaemonManager's analytics listener.
 */
package com.lachesis.common;

import android.os.Bundle;

import app.daemon2.DaemonManager;
import ms.logging.Registry;

public class AppConfig {

    public static class Analytics {

        public static Bundle createStartFailBundle(String component, String message) {
            Bundle bundle = new Bundle();
            bundle.putString("component_s", component);
            bundle.putString("message_s", message);
            return bundle;
        }

        public static void log(int eventId, Bundle bundle) {
            Registry listener = DaemonManager.getAnalyticsListener();
            if (listener != null) {
                listener.log(eventId, bundle);
            }
        }
    }
}

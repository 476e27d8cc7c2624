/*
 * Calls every registered listener, in order of registration, with each state change given to
 * onEvent. Nothing removes a listener, and one added twice is called twice.
 */
package ms.triggers;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.stats.ConfigWrapper;

/**
 * Passes device state changes ("screen_on", "network_changed") to the registered listeners.
 */
public class StateTrigger {

    public interface Listener {
        void onStateChanged(Context context, ConfigWrapper config, String state);
    }

    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void onEvent(Context context, ConfigWrapper config, String state) {
        // Iteration reads a snapshot of the list, so a listener added meanwhile hears only later
        // events.
        for (Listener listener : listeners) {
            listener.onStateChanged(context, config, state);
        }
    }
}

/*
 * Saves lists of events and logs to files named by the given key and loads them back. Two saves to
 * one key append in order, while an empty list writes nothing and returns false. A load returns
 * everything and deletes the file, so a second load comes back empty.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.alex.analytics.biz.core.domain.LogData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ms.app.AppContext;

/** The files that keep events and logs that could not be sent. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    static AppEvent event(int id) {
        // Events here differ only by their event name id.
        AppEvent event = new AppEvent();
        event.setEventName(id);
        return event;
    }

    static int[] ids(List<AppEvent> events) {
        return events.stream().mapToInt(AppEvent::getEventName).toArray();
    }

    @Test
    public void savedEventsLoadInOrderOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        assertTrue(EventStore.saveEvents(Arrays.asList(event(1), event(2)), "s"));
        assertTrue(EventStore.saveEvents(Arrays.asList(event(3)), "s"));
        assertFalse(EventStore.saveEvents(new ArrayList<AppEvent>(), "s"));
        assertTrue(Arrays.equals(new int[]{1, 2, 3}, ids(EventStore.loadEvents("s"))));
        // Loading deletes the file, so saved events are handed out only once.
        assertFalse(context.getFileStreamPath("s").exists());
        assertTrue(EventStore.loadEvents("s").isEmpty());

        List<LogData> logs = new ArrayList<>();
        logs.add(new LogData(LogData.TYPE_ERROR, null, 7, null, 1L));
        // Logs follow the same rules: saved, loaded with their code, then deleted.
        assertTrue(EventStore.saveLogs(logs, "l"));
        assertEquals(7, EventStore.loadLogs("l").get(0).getCode());
        assertFalse(context.getFileStreamPath("l").exists());
    }
}

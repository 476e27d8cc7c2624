/*
 * Drives CollectTask and a BaseTask subclass through execute with a FlatBufferBuilder, using a
 * fake Registry that records each report as id:name. The first test reads the built buffer back
 * with Message, a small Table reader. It checks that stored records and boundaries are written and
 * then removed from the store, and that an empty store yields 0. The second test uses Probe, whose
 * hooks are set per case, to show which conditions keep execute from calling doRun, when
 * runWithRetry is taken, and what is reported when doRun throws.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import com.sylatec.library.OCB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.SdkEntry;
import app.config2.ConfigValues;
import ms.app.AppContext;
import ms.cache.CacheStore;
import ms.collector.CollectorConfig;
import ms.data.SnapshotStore;
import ms.logging.Registry;
import ms.records.BoundaryRecord;
import ms.records.RecordItem;
import ms.sdk.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class CollectTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> reported = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AppContext.init(context);
        // Sets the current config before any task reads it.
        ConfigManager.setCurrent(new ConfigManager(new OCB()));
        SdkEntry.managers.put("Collector", new Registry(null) {
            public void log(int eventId, Bundle bundle) {
                // The name is name_s, else trace_s, else the literal error.
                reported.add(eventId + ":" + bundle.getString("name_s", bundle.getString("trace_s", "error")));
            }
        });
    }

    @After
    public void tearDown() {
        SdkEntry.managers.remove("Collector");
    }

    /** Reads a table of the message back; field f sits at vtable offset 4 + 2f. */
    static class Message extends Table {
        Message(ByteBuffer buffer, int position) {
            // An __offset of 0 means the field is absent, so each accessor below returns 0, null
            // or a count of 0 for it.
            __reset(position, buffer);
        }

        int at(int f) {
            return __offset(4 + 2 * f);
        }

        long number(int f, boolean wide) {
            // o is only read when the field is present; wide selects an 8-byte long over a 4-byte
            // int.
            int o = at(f) + bb_pos;
            return at(f) == 0 ? 0 : wide ? bb.getLong(o) : bb.getInt(o);
        }

        String text(int f) {
            return at(f) == 0 ? null : __string(at(f) + bb_pos);
        }

        int count(int f) {
            return at(f) == 0 ? 0 : __vector_len(at(f));
        }

        Message get(int f, int i) {
            // Vector elements are 4-byte offsets; __indirect follows element i to its child table.
            return new Message(bb, __indirect(__vector(at(f)) + 4 * i));
        }

        /**
         * Field 0 is a string, 1 to 3 longs, 4 and 5 ints, 6 a string; the 5000000000 in field 2
         * only fits a long.
         */
        String record() {
            return text(0) + "," + number(1, true) + "," + number(2, true) + "," + number(3, true) + ","
                    + number(4, false) + "," + number(5, false) + "," + text(6);
        }
    }

    private static Message read(FlatBufferBuilder builder, int root) {
        // finish writes the root table's offset at the buffer position; adding that position gives
        // the table's start.
        builder.finish(root);
        ByteBuffer buffer = builder.dataBuffer();
        return new Message(buffer, buffer.getInt(buffer.position()) + buffer.position());
    }

    @Test
    public void collectTaskWritesRecordsAndBoundaries() {
        SnapshotStore store = new SnapshotStore();
        // Two records and one boundary; the message holds records in field 0 and boundaries in
        // field 1.
        store.add(20, new RecordItem("k1", 1, 5000000000L, 4, 2, 3, "l1"));
        store.add(20, new RecordItem("k2", 6, 7, 1, 1, 0, null));
        store.add(21, new BoundaryRecord(9, "note"));
        CollectTask task = new CollectTask(context, new CollectorConfig(new OCB(), 1000, store));
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = task.execute(builder);
        assertTrue(root > 0);
        Message message = read(builder, root);
        assertEquals(2, message.count(0));
        assertEquals("k1,1,5000000000,4,2,3,l1", message.get(0, 0).record());
        assertEquals("k2,6,7,1,1,0,null", message.get(0, 1).record());
        assertEquals(1, message.count(1));
        assertEquals(9, message.get(1, 0).number(0, false));
        assertEquals("note", message.get(1, 0).text(1));
        // execute drained the store, so a second run has nothing to write and returns 0.
        assertEquals(0, store.snapshot().getRecords().size());
        assertEquals(0, task.execute(new FlatBufferBuilder()));

        // Boundaries alone still make a message, without records.
        store.add(21, new BoundaryRecord(1, null));
        builder = new FlatBufferBuilder();
        message = read(builder, task.execute(builder));
        assertEquals(0, message.count(0));
        // A null note stays absent in the buffer and reads back as null.
        assertEquals(null, message.get(1, 0).text(1));
        assertTrue(reported.contains("9311:ds_29"));
    }

    /**
     * Each hook returns a field the test sets; ran logs d for doRun and r for runWithRetry in call
     * order, and doRun throws when allowed with priority 0.
     */
    static class Probe extends BaseTask {
        int priority;
        boolean allowed;
        ConfigValues.TimeConfig interval;
        ConfigValues.TimeConfig expiry;
        String cacheName;
        String ran = "";

        Probe(Context context, long collectorExpiry) {
            super(context, new CollectorConfig(new OCB(), collectorExpiry, new SnapshotStore()));
        }

        public int doRun(FlatBufferBuilder builder) {
            ran += "d";
            if (allowed && priority == 0) {
                throw new IllegalStateException();
            }
            return 1;
        }

        public int runWithRetry(FlatBufferBuilder builder) {
            ran += "r";
            return super.runWithRetry(builder);
        }

        public ConfigValues.TimeConfig getIntervalConfig() { return interval; }

        public ConfigValues.TimeConfig getExpiryConfig() { return expiry; }

        public String getCacheName() { return cacheName; }

        public int getTaskId() { return 7; }

        public int getPriority() { return priority; }

        public boolean isAllowed() { return allowed; }

        public ConfigValues.BoolConfig getSwitchConfig() { return ConfigValues.OnOff_Pref_Key; }
    }

    @Test
    public void baseTaskGates() {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        Probe task = new Probe(context, 10000);
        task.priority = 5;
        // Not allowed: execute returns 0 and reports nothing.
        assertEquals(0, task.execute(builder));
        assertEquals(0, reported.size());
        task.allowed = true;
        assertEquals(1, task.execute(builder));
        assertEquals("d", task.ran);
        // The second report is a trace made of five numbers.
        assertTrue(reported.get(1).matches("9313:dstj_\\d+_\\d+_\\d+_\\d+_\\d+"));

        // A zaZSjIj value of 0 stops the task; it is set back to 1 so later cases run.
        context.getSharedPreferences("loki_kws_pref", 0).edit().putString("zaZSjIj", "0").commit();
        assertEquals(0, task.execute(builder));
        context.getSharedPreferences("loki_kws_pref", 0).edit().putString("zaZSjIj", "1").commit();

        // Expiry by cache key: a run within the hour stops it, an older or cleared one lets it run.
        task = new Probe(context, 10000);
        task.priority = 5;
        task.allowed = true;
        task.expiry = ConfigValues.SettingStateExpire;
        task.cacheName = "probe";
        // markRun stamps the current time, so this run is blocked; a stamp 3700000 ms old, just
        // over an hour, under probe_l_u_t lets it run.
        task.markRun(true);
        assertEquals(0, task.execute(builder));
        CacheStore.put(context, "probe_l_u_t", System.currentTimeMillis() - 3700000);
        assertEquals(1, task.execute(builder));
        task.markRun(true);
        // Clearing the stamp also lets it run.
        task.clearLastRun(context);
        assertEquals(1, task.execute(builder));
        // Two runs reached doRun; the blocked one did not.
        assertEquals("dd", task.ran);

        // Its own interval, unlike the collector's, takes the retry path.
        task = new Probe(context, 10000);
        task.priority = 5;
        task.allowed = true;
        task.interval = ConfigValues.IntervalTimer;
        assertEquals(1, task.execute(builder));
        // With a collector value of 10000, the interval case calls doRun directly.
        assertEquals("d", task.ran);
        task = new Probe(context, 60000);
        task.priority = 5;
        task.allowed = true;
        task.interval = ConfigValues.IntervalTimer;
        assertEquals(1, task.execute(builder));
        // With 60000, it goes through runWithRetry first.
        assertEquals("rd", task.ran);

        // A failing task gives 0; its error and the trace are still reported.
        reported.clear();
        // Still allowed, so doRun now throws.
        task.priority = 0;
        assertEquals(0, task.execute(builder));
        assertTrue(reported.get(0).startsWith("9312:"));
        assertTrue(reported.get(1).startsWith("9313:dstj_"));
    }
}

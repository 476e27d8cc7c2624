/*
 * Holds one timed record as immutable fields and writes it as a FlatBuffers table. build takes the
 * key and label as string offsets, so a caller writes both strings first, for example with
 * Checks.encode, which gives 0 for a null string.
 */
package ms.records;

import com.google.flatbuffers.FlatBufferBuilder;

import ms.message.TaskRecord;

/**
 * A timed record (snapshot slot 20). Its table's fields: 0 key (string), 1 start, 2 end,
 * 3 duration (long), 4 count, 5 level (int), 6 label (string).
 */
public class RecordItem extends TaskRecord {

    public final String key;
    public final long start;
    public final long end;
    public final long duration;
    public final int count;
    public final int level;
    public final String label;

    public RecordItem(String key, long start, long end, long duration, int count, int level, String label) {
        this.key = key;
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.count = count;
        this.level = level;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    /** Writes one record table from string offsets already written; returns its offset. */
    public static int build(FlatBufferBuilder builder, int keyOffset, long start, long end, long duration, int count, int level, int labelOffset) {
        // The strings must already be in the builder, because FlatBuffers forbids creating objects
        // while a table is open. Each add call names its own slot, so the call order does not
        // decide which field a value lands in. A value equal to its default (0, or offset 0 for a
        // null string) is left out and reads back as 0 or absent.
        builder.startTable(7);
        builder.addLong(1, start, 0L);
        builder.addLong(2, end, 0L);
        builder.addLong(3, duration, 0L);
        builder.addOffset(0, keyOffset, 0);
        builder.addInt(4, count, 0);
        builder.addInt(5, level, 0);
        builder.addOffset(6, labelOffset, 0);
        return builder.endTable();
    }
}

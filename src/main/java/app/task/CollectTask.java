/*
 * Packs two groups from the collector's data snapshot into the FlatBuffer: group 20 of RecordItem
 * entries and group 21 of BoundaryRecord entries. Each group becomes its own vector and is marked
 * collected in storage. The two offsets are then merged by Results.combine. There is no interval,
 * expiry or cache name, so BaseTask.execute calls doRun directly and never checks or stores a
 * last-run time.
 */
package app.task;

import android.content.Context;
import android.util.SparseArray;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;

import app.config2.ConfigValues;
import ms.collector.CollectorConfig;
import ms.records.BoundaryRecord;
import ms.records.RecordItem;
import ms.records.Results;
import ms.data.SnapshotStore.DataSnapshot;
import ms.message.TaskRecord;
import ms.sdk.Checks;

public class CollectTask extends BaseTask {

    public CollectTask(Context context, CollectorConfig store) {
        super(context, store);
    }

    @Override
    public int doRun(FlatBufferBuilder builder) {
        // Returns 0, meaning nothing was written, when storage has no snapshot.
        DataSnapshot data = getStorage().getSnapshot();
        if (data == null) {
            return 0;
        }
        SparseArray<ArrayList<TaskRecord>> snapshot = data.getRecords();
        // Both groups are built even if one is empty; an empty or missing group contributes offset
        // 0 to combine.
        int rRecords = collectRecords(builder, snapshot);
        int rBoundary = collectBoundaries(builder, snapshot);
        return Results.combine(builder, rRecords, rBoundary);
    }

    public final int collectRecords(FlatBufferBuilder builder, SparseArray<ArrayList<TaskRecord>> snapshot) {
        // Every entry in group 20 must be a RecordItem, or the cast below throws
        // ClassCastException. execute then catches it and the whole result becomes 0.
        ArrayList<TaskRecord> recordTasks = snapshot.get(20);
        if (recordTasks == null) {
            return 0;
        }
        int recordCount = recordTasks.size();
        if (recordCount <= 0) {
            return 0;
        }
        int[] result = new int[recordCount];
        for (int i = 0; i < recordCount; i++) {
            RecordItem record = (RecordItem) recordTasks.get(i);
            String key = record.getKey();
            long start = record.getStart();
            long end = record.getEnd();
            long duration = record.getDuration();
            int count = record.getCount();
            int level = record.getLevel();
            String label = record.getLabel();
            // Strings are written into the builder first, and their offsets are passed to build
            // along with the numeric fields.
            int encodeKey = Checks.encode(builder, key);
            int encodeLabel = Checks.encode(builder, label);
            result[i] = RecordItem.build(builder, encodeKey, start, end, duration, count, level, encodeLabel);
        }
        // Marked collected only after every entry in the group is encoded. A missing or empty
        // group returns earlier and is not marked.
        getStorage().markCollected(20);
        return Results.sumRecords(builder, result);
    }

    public final int collectBoundaries(FlatBufferBuilder builder, SparseArray<ArrayList<TaskRecord>> snapshot) {
        // Group 21 holds BoundaryRecord entries, each carrying a code and a text value.
        ArrayList<TaskRecord> boundaryTasks = snapshot.get(21);
        if (boundaryTasks == null) {
            return 0;
        }
        int boundaryCount = boundaryTasks.size();
        if (boundaryCount <= 0) {
            return 0;
        }
        int[] result = new int[boundaryCount];
        for (int i = 0; i < boundaryCount; i++) {
            BoundaryRecord record = (BoundaryRecord) boundaryTasks.get(i);
            int code = record.getCode();
            String annotation = record.getValue();
            int encodeAnnotation = Checks.encode(builder, annotation);
            result[i] = BoundaryRecord.build(builder, code, encodeAnnotation);
        }
        // As with group 20, marking happens only when at least one boundary was written.
        getStorage().markCollected(21);
        return Results.sumBoundaries(builder, result);
    }

    @Override
    public int getTaskId() {
        // BaseTask.execute records this task's run time under "ds_29".
        return 29;
    }

    @Override
    public ConfigValues.TimeConfig getIntervalConfig() {
        return null;
    }

    @Override
    public ConfigValues.TimeConfig getExpiryConfig() {
        return null;
    }

    @Override
    public String getCacheName() {
        return null;
    }
}

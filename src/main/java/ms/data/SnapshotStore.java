package ms.data;

import android.util.SparseArray;

import java.util.ArrayList;

import ms.message.TaskRecord;

/**
 * The collector's pending records by slot. A task works on a DataSnapshot (a copy) and removes a
 * slot once it has written that slot's records.
 */
public class SnapshotStore {

    public final SparseArray<ArrayList<TaskRecord>> records = new SparseArray<>();

    public synchronized void add(int slot, TaskRecord record) {
        ArrayList<TaskRecord> list = records.get(slot);
        if (list == null) {
            list = new ArrayList<>();
            records.put(slot, list);
        }
        list.add(record);
    }

    public synchronized void remove(int slot) {
        records.remove(slot);
    }

    public synchronized DataSnapshot snapshot() {
        SparseArray<ArrayList<TaskRecord>> copy = new SparseArray<>();
        for (int i = 0; i < records.size(); i++) {
            copy.put(records.keyAt(i), new ArrayList<>(records.valueAt(i)));
        }
        return new DataSnapshot(copy);
    }

    public static class DataSnapshot {
        public final SparseArray<ArrayList<TaskRecord>> records;

        public DataSnapshot(SparseArray<ArrayList<TaskRecord>> records) {
            this.records = records;
        }

        public SparseArray<ArrayList<TaskRecord>> getRecords() {
            return records;
        }
    }
}

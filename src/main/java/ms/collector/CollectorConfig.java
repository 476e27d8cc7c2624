package ms.collector;

import app.config2.AppConfig2;
import ms.data.SnapshotStore;

/**
 * What a collector task runs with: the app's config, the collector's own run expiry and the
 * store of pending records.
 */
public class CollectorConfig {

    public final AppConfig2 config;
    public final long expiry;
    public final SnapshotStore store;

    public CollectorConfig(AppConfig2 config, long expiry, SnapshotStore store) {
        this.config = config;
        this.expiry = expiry;
        this.store = store;
    }

    public AppConfig2 getConfig() {
        return config;
    }

    /** The collector's run interval in ms; a task with the same interval runs without retry. */
    public long getExpiry() {
        return expiry;
    }

    public SnapshotStore.DataSnapshot getSnapshot() {
        return store.snapshot();
    }

    /** Drops the slot's pending records once they have been written. */
    public void markCollected(int slot) {
        store.remove(slot);
    }
}

/*
 * Process-wide queue that keeps waiting downloads in insertion order and starts them as slots free
 * up, with at most three active at once. Every method synchronizes on the singleton, and remove
 * calls notifyAll on it once both collections are empty.
 */
package app.download2;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DownloadQueue{
    public static final DownloadQueue INSTANCE=new DownloadQueue();

    public final LinkedHashMap<Long, DownloadInfo> pendingTasks = new LinkedHashMap<>();
    public final LongSparseArray<DownloadInfo> activeTasks = new LongSparseArray<>();

    static public DownloadQueue getInstance(){
        return INSTANCE;
    }

    public final synchronized void activatePending() {
        Iterator<Long> keys = pendingTasks.keySet().iterator();
        ArrayList<Long> finishedKeys = new ArrayList<>();
        while(activeTasks.size() < 3) {
            if(!keys.hasNext()) {
                break;
            }
            Long key = keys.next();
            pendingTasks.get(key).startDownload();
            finishedKeys.add(key);
            activeTasks.put(key, pendingTasks.get(key));
        }
        // Keys are removed after the loop, because removing them during keySet iteration would
        // break the iterator.
        for(Long key:finishedKeys){
            pendingTasks.remove(key);
        }
    }

    public synchronized void add(final DownloadInfo item) {
        if (!pendingTasks.containsKey(item.downloadId)) {
            pendingTasks.put(item.downloadId, item);
            activatePending();
        }
    }

    public synchronized boolean contains(long id) {
        return pendingTasks.containsKey(id) || activeTasks.indexOfKey(id) >= 0;
    }

    public synchronized void remove(long id) {
        activeTasks.remove(id);
        // Freeing a slot promotes the oldest pending item: with 3 active and 2 pending, one
        // removal leaves 3 active and 1 pending.
        activatePending();

        if (activeTasks.size() == 0 && pendingTasks.size() == 0) {
            notifyAll();
        }
    }

}

/*
 * Keeps usage timing in MainPrefs through PrefsStore. It stores a running duration per name with a
 * kc6 set that lists the names, a set of recorded intervals per name, overall totals, and
 * wall-clock timestamps. computeDuration turns a flat list of interval bounds into covered time,
 * counting overlaps once. loadIntervals and collectDurations read this data back, and each
 * discards it when its grand total is above 14400000.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UsageTracker {

    /**
     * Defaults to true, so a device with nothing stored counts as an old user.
     */
    public static boolean isOldUser() {
        return PrefsStore.getBoolean("kb1", true);
    }

    public static void setOldUser(boolean oldUser) {
        PrefsStore.putBoolean("kb1", oldUser);
    }

    public static boolean getFlag(String name) {
        return PrefsStore.getBoolean(name + "", true);
    }

    public static void storeFlag(String name, boolean value) {
        PrefsStore.putBoolean(name + "", value);
    }

    public static long getTime(String name) {
        return PrefsStore.getLong(name + "", 0);
    }

    public static int getVersionCode() {
        return PrefsStore.getInt("kb2", 0);
    }

    public static void setVersionCode(int versionCode) {
        PrefsStore.putInt("kb2", versionCode);
    }

    public static void setOffset(long offset) {
        PrefsStore.putLong("", offset);
    }

    /**
     * Defaults to false, unlike getFlag, which defaults to true.
     */
    public static boolean isFlagSet(String name) {
        return PrefsStore.getBoolean(name + "", false);
    }

    public static void setFlag(String name, boolean value) {
        PrefsStore.putBoolean(name + "", value);
    }

    /**
     * Adds duration to the name's stored total and adds the name to the kc6 set so
     * collectDurations and clearAllTimes can find it. Both writes go out in one apply, and the
     * stored set is copied so it is never changed in place.
     */
    public static void addDuration(String name, long duration) {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        long time = getTime(name) + duration;
        editor.putLong(name + "", time);
        Set<String> names = PrefsStore.getStringSet("kc6", Collections.synchronizedSet(new HashSet()));
        HashSet updatedNames = new HashSet(names);
        updatedNames.add(name);
        editor.putStringSet("kc6", updatedNames);
        editor.apply();
    }

    /**
     * Reads the current value, treated as 0 when unset, adds duration and writes the sum back
     * through the same editor.
     */
    public static void addTotal(long duration) {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        long total = duration + PrefsStore.getLong("", 0);
        editor.putLong("", total);
        editor.apply();
    }

    public static long getLastDuration() {
        return PrefsStore.getLong("", 0);
    }

    public static void resetTotal() {
        PrefsStore.putLong("", 0);
    }

    /**
     * Adds the start and end, joined as one string, to the name's interval set; the same pair
     * recorded twice is kept once because it is a set. loadIntervals later splits each string back
     * into two longs.
     */
    public static void storeIntervalToPrefs(String name, long start, long end) {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        Set<String> intervals = PrefsStore.getStringSet(name + "", Collections.synchronizedSet(new HashSet()));
        HashSet updatedIntervals = new HashSet(intervals);
        updatedIntervals.add(start + "" + end);
        editor.putStringSet(name + "", updatedIntervals);
        editor.apply();
    }

    // Sums the time covered by consecutive (start, end) pairs, counting overlapping parts once.
    public static long computeDuration(List<Long> list) {
        long latestEnd = 0;
        // An empty list, or one with an odd length, has no complete pairs and gives 0.
        if (list.size() % 2 == 0 && list.size() != 0) {
            ArrayList starts = new ArrayList();
            ArrayList ends = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                if (i % 2 == 0) {
                    starts.add(list.get(i));
                } else {
                    ends.add(list.get(i));
                }
            }
            ArrayList intervals = new ArrayList(starts.size());
            for (int i2 = 0; i2 < starts.size(); i2++) {
                intervals.add(Pair.create(starts.get(i2), ends.get(i2)));
            }
            // Sorts by start only; intervals with equal starts compare as equal and keep no set
            // order.
            Collections.sort(intervals, new Comparator<Pair<Long, Long>>() {
                public int compare(Pair<Long, Long> pair, Pair<Long, Long> pair2) {
                    int i = 0;
                    if (pair.first.equals(pair2.first)) {
                        return 0;
                    }
                    if (pair.first.longValue() <= pair2.first.longValue()) {
                        i = -1;
                    } else {
                        i = 1;
                    }
                    return i;
                }
            });
            starts.clear();
            ends.clear();
            // Each end is replaced by the largest end seen so far, so an interval nested inside an
            // earlier one counts as ending where that one ends.
            Iterator it = intervals.iterator();
            while (it.hasNext()) {
                Pair pair = (Pair) it.next();
                starts.add(pair.first);
                if (((Long) pair.second).longValue() > latestEnd) {
                    latestEnd = ((Long) pair.second).longValue();
                }
                ends.add(Long.valueOf(latestEnd));
            }
            // Worked example: pairs (0,10), (5,20), (30,40) get running ends 10, 20, 40, so total
            // is 10 + 15 + 10 = 35.
            long total = 0;
            for (int i3 = 0; i3 < starts.size(); i3++) {
                total += ((Long) ends.get(i3)).longValue() - ((Long) starts.get(i3)).longValue();
            }
            // Dropping the last end and the first start pairs each start with the running end
            // before it. In the example, gaps are 5 - 10 = -5 and 30 - 20 = 10, so only -5 is
            // added and the result is 30.
            ends.remove(ends.size() - 1);
            starts.remove(0);
            long overlap = 0;
            for (int i4 = 0; i4 < starts.size(); i4++) {
                long gap = ((Long) starts.get(i4)).longValue() - ((Long) ends.get(i4)).longValue();
                if (gap < 0) {
                    overlap += gap;
                }
            }
            return total + overlap;
        }
        return 0;
    }

    /**
     * Removes each stored key that passes the endsWith test, all in one apply; if getAll returns
     * null, nothing changes.
     */
    public static void removeSuffixedKeys() {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        Map<String, ?> all = PrefsStore.getPrefs().getAll();
        if (all == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Returns null when the preferences are empty or no key passes the endsWith test. Otherwise it
     * returns the combined covered time with a map from name to that name's covered time.
     */
    public static Pair<Long, HashMap<String, Long>> loadIntervals() {
        Map<String, ?> all = PrefsStore.getPrefs().getAll();
        if (all == null || all.size() == 0) {
            return null;
        }
        ArrayList entries = new ArrayList(5);
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().endsWith("")) {
                entries.add(entry);
            }
        }
        if (entries.size() == 0) {
            return null;
        }
        long total = 0;
        HashMap<String, Long> durations = new HashMap<>(5);
        ArrayList allBounds = new ArrayList(20);
        Iterator it = entries.iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry<String, ?> entry2 = (Map.Entry<String, ?>) it.next();
                String key = entry2.getKey();
                // Every matching value must be a set of joined start and end strings. Any other
                // type throws ClassCastException, and a string that does not split into two
                // numbers throws while being parsed.
                Set set = (Set) entry2.getValue();
                if (set.size() != 0) {
                    // The name is the key without its last 10 characters.
                    String name = key.substring(0, key.length() - 10);
                    ArrayList bounds = new ArrayList();
                    Iterator it2 = set.iterator();
                    while (it2.hasNext()) {
                        String[] parts = ((String) it2.next()).split("");
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        bounds.add(Long.valueOf(start));
                        bounds.add(Long.valueOf(end));
                    }
                    long duration = computeDuration(bounds);
                    // A name whose own covered time is above 14400000 is left out of both the map
                    // and the combined bounds.
                    if (duration <= 14400000) {
                        allBounds.addAll(bounds);
                        durations.put(name, Long.valueOf(duration));
                    }
                }
            } else {
                // The combined total is computed again from the bounds of all kept names, so time
                // that two names share counts once. Above 14400000, the matching keys are deleted
                // and 0 is reported, but the per-name map is still returned.
                long totalDuration = computeDuration(allBounds);
                if (totalDuration > 14400000) {
                    removeSuffixedKeys();
                    total = 0;
                } else {
                    total = totalDuration;
                }
                return new Pair<>(Long.valueOf(total), durations);
            }
        }
    }

    /**
     * Zeroes each listed name's duration but keeps the names in kc6, so they still appear in
     * collectDurations.
     */
    public static void clearAllTimes() {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        Iterator<String> it = PrefsStore.getStringSet("kc6", Collections.synchronizedSet(new HashSet())).iterator();
        while (it.hasNext()) {
            editor.putLong(it.next() + "", 0);
        }
        editor.apply();
    }

    /**
     * Returns each listed name's duration plus one entry for the total. When the sum is above
     * 14400000, the stored durations are zeroed and only the zero total is returned.
     */
    public static Map<String, Long> collectDurations() {
        ConcurrentHashMap durations = new ConcurrentHashMap();
        Iterator<String> it = PrefsStore.getStringSet("kc6", Collections.synchronizedSet(new HashSet())).iterator();
        long total = 0;
        while (it.hasNext()) {
            String next = it.next();
            long time = PrefsStore.getLong(next + "", 0);
            durations.put(next + "", Long.valueOf(time));
            total += time;
        }
        if (total > 14400000) {
            clearAllTimes();
            durations.clear();
            total = 0;
        }
        durations.put("", Long.valueOf(total));
        return durations;
    }

    public static long getTotalDuration() {
        return PrefsStore.getLong("", 0);
    }

    /**
     * Stores wall-clock milliseconds, so the value moves if the device clock is changed.
     */
    public static void markStartTime() {
        PrefsStore.putLong("", System.currentTimeMillis());
    }

    public static void markEndTime() {
        PrefsStore.putLong("", System.currentTimeMillis());
    }

    public static long getEndTime() {
        return PrefsStore.getLong("", 0);
    }

    public static long getStartTime() {
        return PrefsStore.getLong("", 0);
    }

    public static void markResume() {
        PrefsStore.putLong("", System.currentTimeMillis());
    }

    public static long getResumeTime() {
        return PrefsStore.getLong("", 0);
    }

    /**
     * Writes zero to each listed key, kb3 among them, in one apply.
     */
    public static void resetAll() {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        editor.putLong("", 0);
        editor.putLong("", 0);
        editor.putInt("kb3", 0);
        editor.apply();
    }
}

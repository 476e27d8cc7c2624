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

    public static boolean isEnabled() {
        return PrefsStore.getBoolean("kb1", true);
    }

    public static void setEnabled(boolean z) {
        PrefsStore.putBoolean("kb1", z);
    }

    public static boolean getFlag(String str) {
        return PrefsStore.getBoolean(str + "", true);
    }

    public static void storeFlag(String str, boolean z) {
        PrefsStore.putBoolean(str + "", z);
    }

    public static long getTime(String str) {
        return PrefsStore.getLong(str + "", 0);
    }

    public static int getCount() {
        return PrefsStore.getInt("kb2", 0);
    }

    public static void setCount(int count) {
        PrefsStore.putInt("kb2", count);
    }

    public static void setOffset(long offset) {
        PrefsStore.putLong("", offset);
    }

    public static boolean isFlagSet(String str) {
        return PrefsStore.getBoolean(str + "", false);
    }

    public static void setFlag(String str, boolean z) {
        PrefsStore.putBoolean(str + "", z);
    }

    public static void addDuration(String str, long j) {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        long time = getTime(str) + j;
        editor.putLong(str + "", time);
        Set<String> stringSet2 = PrefsStore.getStringSet("kc6", Collections.synchronizedSet(new HashSet()));
        HashSet hashSet = new HashSet(stringSet2);
        hashSet.add(str);
        editor.putStringSet("kc6", hashSet);
        editor.apply();
    }

    public static void addTotal(long j) {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        long longValue = j + PrefsStore.getLong("", 0);
        editor.putLong("", longValue);
        editor.apply();
    }

    public static long getLastDuration() {
        return PrefsStore.getLong("", 0);
    }

    public static void resetTotal() {
        PrefsStore.putLong("", 0);
    }

    public static void storeIntervalToPrefs(String str, long j, long j2) {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        Set<String> stringSet2 = PrefsStore.getStringSet(str + "", Collections.synchronizedSet(new HashSet()));
        HashSet hashSet = new HashSet(stringSet2);
        hashSet.add(j + "" + j2);
        editor.putStringSet(str + "", hashSet);
        editor.apply();
    }

    // Sums the time covered by consecutive (start, end) pairs, counting overlapping parts once.
    public static long computeDuration(List<Long> list) {
        long j = 0;
        if (list.size() % 2 == 0 && list.size() != 0) {
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                if (i % 2 == 0) {
                    arrayList.add(list.get(i));
                } else {
                    arrayList2.add(list.get(i));
                }
            }
            ArrayList arrayList3 = new ArrayList(arrayList.size());
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                arrayList3.add(Pair.create(arrayList.get(i2), arrayList2.get(i2)));
            }
            Collections.sort(arrayList3, new Comparator<Pair<Long, Long>>() {
                public int compare(Pair<Long, Long> pair, Pair<Long, Long> pair2) {
                    int i = 0;
                    if (pair.first.equals(pair2.first)) {
                        return 0;
                    }
                    if (((Long) pair.first).longValue() <= ((Long) pair2.first).longValue()) {
                        i = -1;
                    } else {
                        i = 1;
                    }
                    return i;
                }
            });
            arrayList.clear();
            arrayList2.clear();
            Iterator it = arrayList3.iterator();
            while (it.hasNext()) {
                Pair pair = (Pair) it.next();
                arrayList.add(pair.first);
                if (((Long) pair.second).longValue() > j) {
                    j = ((Long) pair.second).longValue();
                }
                arrayList2.add(Long.valueOf(j));
            }
            long j2 = 0;
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                j2 += ((Long) arrayList2.get(i3)).longValue() - ((Long) arrayList.get(i3)).longValue();
            }
            arrayList2.remove(arrayList2.size() - 1);
            arrayList.remove(0);
            long j3 = 0;
            for (int i4 = 0; i4 < arrayList.size(); i4++) {
                long longValue = ((Long) arrayList.get(i4)).longValue() - ((Long) arrayList2.get(i4)).longValue();
                if (longValue < 0) {
                    j3 += longValue;
                }
            }
            return j2 + j3;
        }
        return 0;
    }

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

    public static Pair<Long, HashMap<String, Long>> loadIntervals() {
        Map<String, ?> all = PrefsStore.getPrefs().getAll();
        if (all == null || all.size() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList(5);
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().endsWith("")) {
                arrayList.add(entry);
            }
        }
        if (arrayList.size() == 0) {
            return null;
        }
        long j2 = 0;
        HashMap<String, Long> hashMap = new HashMap<>(5);
        ArrayList arrayList2 = new ArrayList(20);
        Iterator it = arrayList.iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry<String, ?> entry2 = (Map.Entry<String, ?>) it.next();
                String key = entry2.getKey();
                Set set = (Set) entry2.getValue();
                if (set.size() != 0) {
                    String substring = key.substring(0, key.length() - 10);
                    ArrayList arrayList3 = new ArrayList();
                    Iterator it2 = set.iterator();
                    while (it2.hasNext()) {
                        String[] split = ((String) it2.next()).split("");
                        long parseLong = Long.parseLong(split[0]);
                        long parseLong2 = Long.parseLong(split[1]);
                        arrayList3.add(Long.valueOf(parseLong));
                        arrayList3.add(Long.valueOf(parseLong2));
                    }
                    long computeDuration = computeDuration(arrayList3);
                    if (computeDuration <= 14400000) {
                        arrayList2.addAll(arrayList3);
                        hashMap.put(substring, Long.valueOf(computeDuration));
                    }
                }
            } else {
                long computeDuration2 = computeDuration(arrayList2);
                if (computeDuration2 > 14400000) {
                    removeSuffixedKeys();
                    j2 = 0;
                } else {
                    j2 = computeDuration2;
                }
                return new Pair<>(Long.valueOf(j2), hashMap);
            }
        }
    }

    public static void clearAllTimes() {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        Iterator<String> it = PrefsStore.getStringSet("kc6", Collections.synchronizedSet(new HashSet())).iterator();
        while (it.hasNext()) {
            editor.putLong(it.next() + "", 0);
        }
        editor.apply();
    }

    public static Map<String, Long> collectDurations() {
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
        Iterator<String> it = PrefsStore.getStringSet("kc6", Collections.synchronizedSet(new HashSet())).iterator();
        long j = 0;
        while (it.hasNext()) {
            String next = it.next();
            long time = PrefsStore.getLong(next + "", 0);
            concurrentHashMap.put(next + "", Long.valueOf(time));
            j += time;
        }
        if (j > 14400000) {
            clearAllTimes();
            concurrentHashMap.clear();
            j = 0;
        }
        concurrentHashMap.put("", Long.valueOf(j));
        return concurrentHashMap;
    }

    public static long getTotalDuration() {
        return PrefsStore.getLong("", 0);
    }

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

    public static void resetAll() {
        SharedPreferences.Editor editor = PrefsStore.getEditor();
        editor.putLong("", 0);
        editor.putLong("", 0);
        editor.putInt("kb3", 0);
        editor.apply();
    }
}

package ms.network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Merges the addresses set for a host with the system's answer: the set ones first, no repeats. */
public class DnsMerger {

    public static List<InetAddress> merge(Map<String, List<InetAddress>> overrides, String hostname, List<InetAddress> system) {
        List<InetAddress> merged = new ArrayList<>();
        List<InetAddress> set = overrides != null ? overrides.get(hostname) : null;
        if (set != null) {
            merged.addAll(set);
        }
        for (InetAddress address : system) {
            if (!merged.contains(address)) {
                merged.add(address);
            }
        }
        return merged;
    }
}

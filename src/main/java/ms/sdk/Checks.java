package ms.sdk;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Small helpers of the collector tasks.
 */
public class Checks {

    /** Writes the string into the builder and returns its offset; null writes nothing and gives 0. */
    public static int encode(FlatBufferBuilder builder, String text) {
        if (text == null) {
            return 0;
        }
        return builder.createString(text);
    }

    /**
     * True when it is time to run again: at least expiry ms (wall clock) have passed since
     * lastUpdate, or lastUpdate lies in the future because the clock moved back.
     */
    public static boolean isSameTime(long expiry, long lastUpdate) {
        long elapsed = System.currentTimeMillis() - lastUpdate;
        return elapsed < 0 || elapsed >= expiry;
    }
}

package ms.fetch;

import java.util.Map;

/**
 * One answer of the config server, as ConfigFetcher parsed it.
 */
public class ConfigData {

    /** Keyword name to value, sorted by name; empty when the answer had none. */
    public Map<String, String> keywords;
    /** CRC32 of the keywords (see ConfigFetcher), compared with the saved one to spot a change. */
    public int keywordCrc32;
    /** The server's token, sent back with the next request; null keeps the saved one. */
    public String token;
    /** The server's message text, reported with the sync events. */
    public String text;
}

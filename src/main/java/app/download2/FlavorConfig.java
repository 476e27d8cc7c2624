/*
 * Selects the action-name set DownloadConfig uses; 0 takes its default branch.
 */
package app.download2;

public final class FlavorConfig {

    public static final Integer flavor = 0;
}

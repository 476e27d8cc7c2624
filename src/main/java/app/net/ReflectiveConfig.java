package app.net;

/** The type of the configuration that HeaderInjector looks up by reflection at class load. */
public interface ReflectiveConfig {
}

package unnamed;

/**
 * A holder of a configuration (CameraX ReadableConfig in the library copies): the config whose
 * keys, values and listeners MiscUtils2 reads.
 */
public interface Registry {
    ConfigStore getConfig();
}

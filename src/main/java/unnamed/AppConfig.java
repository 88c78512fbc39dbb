package unnamed;

/**
 * Another name of {@link AppContextHolder}: the same app context and box root.
 */
public final class AppConfig {
    private AppConfig() {
    }

    public static AppContextHolder getInstance() {
        return AppContextHolder.getInstance();
    }
}

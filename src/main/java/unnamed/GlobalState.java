package unnamed;

/**
 * Mutable static settings shared by every caller in the process.
 */
public final class GlobalState {
  public static String separator = "/";

  public static final SyncCounters pathCache = new SyncCounters();

  public static final ReadLimiter sessionStore = new ReadLimiter();

  public static String prefix = "";

  public static int maxRetries = 3;

  public static boolean enabled = true;
}

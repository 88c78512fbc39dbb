/*
 * Process-wide static settings and shared objects with defaults such as storageRoot "/", three
 * columns and thumbnails shown; any caller may change them.
 */
package unnamed;

public final class GlobalState {
  public static String storageRoot = "/";

  public static final SyncCounters audioState = new SyncCounters();

  public static final ReadLimiter sessionStore = new ReadLimiter();

  public static String downloadDir = "";

  public static int columnCount = 3;

  public static boolean showThumbnails = true;
}

package unnamed;

public final class Defaults {
  /**
   * Always 0.
   */
  public static final int DEFAULT_FLAGS;

  static {
    DEFAULT_FLAGS = 0;
    // reading the field makes sure FlagConstants is initialized
    int flags = FlagConstants.BASE;
  }

}

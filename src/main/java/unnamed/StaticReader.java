package unnamed;

public final class StaticReader implements InitHook
{

    /**
     * Single shared instance; the hook keeps no state of its own.
     */
    public static final StaticReader instance = new StaticReader();
    
    @Override
    public final void run() {
        // Only reads the field; the value is not used.
        final int flags = Defaults.DEFAULT_FLAGS;
    }
}

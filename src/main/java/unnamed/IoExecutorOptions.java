/*
 * Holds one configuration option, keyed by a string and typed as Executor, for the executor that
 * runs I/O work; implementers also inherit Registry.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface IoExecutorOptions extends Registry {

    // Option Declarations:
    // *********************************************************************************************

    ConfigOption<Executor> IO_EXECUTOR_OPTION =
            new ConfigOption<>("camerax.core.io.ioExecutor", Executor.class, null);
}

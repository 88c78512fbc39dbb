/*
 * Builds the coroutine Main dispatcher once, when the class is initialised. Every
 * MainDispatcherFactory registered with ServiceLoader is collected into a list, and the factory
 * with the highest load priority is picked to create the dispatcher from that list. If there is no
 * factory, or the chosen factory fails, class initialisation throws, so reading dispatcher fails.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Loads the main dispatcher through {@link ServiceLoader}, using the factory
 * with the highest load priority.
 */
public final class MainDispatcherLoader
{
    private static final String FAST_SERVICE_LOADER_PROPERTY_NAME = "kotlinx.coroutines.fast.service.loader";
    public static final MainThreadDispatcher dispatcher;

    static {
        final String property = SystemProps.getProperty(FAST_SERVICE_LOADER_PROPERTY_NAME);
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        MainThreadDispatcher loaded = null;
        final List factories = SequenceCollectors.toList(SequenceUtils.fromIterator(ServiceLoader.load(MainDispatcherFactory.class,
                MainDispatcherFactory.class.getClassLoader()).iterator()));
        final Iterator iterator = factories.iterator();
        Object best;
        if (!iterator.hasNext()) {
            best = null;
        } else {
            best = iterator.next();
            if (iterator.hasNext()) {
                int bestPriority = ((MainDispatcherFactory) best).getLoadPriority();
                do {
                    final Object candidate = iterator.next();
                    final int priority = ((MainDispatcherFactory) candidate).getLoadPriority();
                    // The strict comparison keeps the earliest of equal priorities, so priorities
                    // 0, 2, 2 select the second factory.
                    if (bestPriority < priority) {
                        best = candidate;
                        bestPriority = priority;
                    }
                } while (iterator.hasNext());
            }
        }
        final MainDispatcherFactory factory = (MainDispatcherFactory) best;
        if (factory == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        try {
            // The whole factory list is passed to createDispatcher, not just the chosen factory.
            loaded = factory.createDispatcher(factories);
        } catch (Throwable e) {
            // If createDispatcher throws, the hint is shown and the error is rethrown.
            factory.hintOnError();
            throw e;
        }
        dispatcher = loaded;
    }
}

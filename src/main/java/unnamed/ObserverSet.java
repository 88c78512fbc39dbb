/*
 * Abstract base with a copy-on-write listener list, starting empty, and a boolean flag starting
 * false; subclasses supply release.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ObserverSet {
    public boolean observers;
    public CopyOnWriteArrayList<ListenerHandle> listeners;

    public abstract void release();

    public ObserverSet() {
        this.listeners = new CopyOnWriteArrayList<>();
        this.observers = false;
    }
}

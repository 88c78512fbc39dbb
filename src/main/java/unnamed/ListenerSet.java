/*
 * Dispatches events to a set of listeners through two queues. queueEvent wraps an event with a
 * snapshot of the current listeners and puts it on queuedEvents. flushEvents moves queued tasks
 * onto flushingEvents and runs them in order. A flush started from inside a running event only
 * appends its tasks, and the outer loop runs them. release marks every holder released, calls
 * eventInvoker for those that need it, then empties the set. The handler comes from the clock
 * source and calls back into this set.
 */
package unnamed;

import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;

public final class ListenerSet<T> {
    public final ClockSource clock;
    /**
     * Copy-on-write, so iterating in release or copying in queueEvent sees a fixed snapshot even
     * if listeners change meanwhile.
     */
    public final CopyOnWriteArraySet<ListenerHolder<T>> listeners;
    public final EventInvoker<T> eventInvoker;
    public final ArrayDeque<Runnable> flushingEvents;
    public final ArrayDeque<Runnable> queuedEvents;
    public final MessageHandler handler;
    public boolean released;

    public interface Event<T> {
        void invoke(T t);
    }

    public interface EventInvoker<T> {
        void invoke(T t, Flags flags);
    }

    public static final class ListenerHolder<T> {
        public boolean isReleased;
        public boolean needsNotify;
        @Nonnull
        public final T listener;
        /**
         * Gathers per-listener flags, which release builds and hands to eventInvoker.
         */
        public Flags.Builder flagSet = new Flags.Builder();

        public ListenerHolder(@Nonnull T t) {
            this.listener = t;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Only exact ListenerHolder instances compare. Two holders are equal when their
            // listeners are equal, so the set keeps at most one holder per listener.
            if (obj == null || ListenerHolder.class != obj.getClass()) {
                return false;
            }
            return this.listener.equals(((ListenerHolder) obj).listener);
        }

        @Override
        public final int hashCode() {
            return this.listener.hashCode();
        }
    }

    public final void flushEvents() {
        if (!this.queuedEvents.isEmpty()) {
            // Message 0 is sent only when none is already pending, so repeated flushes do not
            // stack duplicates.
            if (!((LooperHandlerWrapper) this.handler).handler.hasMessages(0)) {
                ((LooperHandlerWrapper.Message) ((LooperHandlerWrapper) this.handler).obtainMessage(0)).sendToTarget();
            }
            // A flush already in progress will run the newly added events itself
            boolean z = !this.flushingEvents.isEmpty();
            this.flushingEvents.addAll(this.queuedEvents);
            this.queuedEvents.clear();
            if (!z) {
                while (!this.flushingEvents.isEmpty()) {
                    // The task runs before it is removed, so the deque is still non-empty during
                    // the run. A nested flushEvents therefore sees a flush in progress, appends,
                    // and returns.
                    this.flushingEvents.peekFirst().run();
                    this.flushingEvents.removeFirst();
                }
            }
        }
    }

    public final void release() {
        for (ListenerHolder<T> listenerHolder : this.listeners) {
            EventInvoker<T> eventInvoker = this.eventInvoker;
            // Set before any notify, so a holder is already marked released when eventInvoker runs
            // for it.
            listenerHolder.isReleased = true;
            if (listenerHolder.needsNotify) {
                eventInvoker.invoke(listenerHolder.listener, listenerHolder.flagSet.build());
            }
        }
        this.listeners.clear();
        this.released = true;
    }

    public ListenerSet(CopyOnWriteArraySet<ListenerHolder<T>> copyOnWriteArraySet, Looper looper, ClockSource clockSource, EventInvoker<T> eventInvoker) {
        this.clock = clockSource;
        this.listeners = copyOnWriteArraySet;
        this.eventInvoker = eventInvoker;
        this.flushingEvents = new ArrayDeque<>();
        this.queuedEvents = new ArrayDeque<>();
        this.handler = clockSource.createHandler(looper, new ListenerSetCallback(this));
    }

    public final void queueEvent(int i, Event<T> event) {
        // The listeners are copied now, so a listener added after queueing does not get this
        // event. The int is passed along with the event.
        this.queuedEvents.add(new DispatchTask(new CopyOnWriteArraySet(this.listeners), i, event, 1));
    }

    public final void queueAndFlush(int i, Event<T> event) {
        queueEvent(i, event);
        flushEvents();
    }
}

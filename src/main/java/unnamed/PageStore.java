/*
 * Folds paging events into one state, the pages in order, placeholder counts at both ends and the
 * latest load states, and turns that state back into events with getEvents. add applies insert,
 * drop and load-state events in the order they arrive. getEvents then yields either one insert
 * carrying a copy of all pages or, when none are stored, only the load states that are worth
 * sending.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PageStore<T> {
    /**
     * Pages in display order, with the first page at the front, which is where prepended pages go.
     */
    public final ArrayDeque<PageWrapper<T>> pages = new ArrayDeque<>();
    /**
     * Placeholder counts before the first and after the last page, each taken from the latest
     * insert or drop at that end.
     */
    public int placeholdersBefore = 0;
    public int placeholdersAfter = 0;
    public final LoadStates2 loadStates = new LoadStates2();

    /**
     * Kept apart from paging events: either a flow of events to collect or one shared idle marker.
     */
    public abstract static class PendingEvent {

        public static final class FlowEvent<T> extends PendingEvent {

            public final Flow2<PagingEvent<T>> events;

            public FlowEvent(Flow2<? extends PagingEvent<T>> event) {
                Intrinsics.checkNotNullParameter(event, "event");

                this.events = (Flow2<PagingEvent<T>>) (Flow2) event;
            }
        }

        public static final class IdleEvent extends PendingEvent {

            public static final PendingEvent.IdleEvent INSTANCE = new PendingEvent.IdleEvent();

        }
    }

    public final void add(PagingEvent<T> event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event instanceof PagingEvent.InsertEvent) {
            PagingEvent.InsertEvent insert = (PagingEvent.InsertEvent) event;
            // Every insert also replaces all load states with the ones it carries.
            loadStates.setAll(insert.loadStates);
            switch (insert.loadType.ordinal()) {
                // Ordinal 0 replaces everything: pages are cleared, both counts are set, and the
                // new pages are added below.
                case 0:
                    pages.clear();
                    placeholdersAfter = insert.placeholdersAfter;
                    placeholdersBefore = insert.placeholdersBefore;
                    break;
                case 1:
                    placeholdersBefore = insert.placeholdersBefore;
                    // Ordinal 1 adds pages at the front from last to first so their order is kept,
                    // turning [C] plus [A, B] into [A, B, C], and returns early because its pages
                    // are already added.
                    Iterator iterator = ProgressionUtils.downTo(insert.pages.size() - 1, 0).iterator();

                    while (iterator.hasNext()) {
                        int index = ((IntCursor) iterator).nextInt();
                        ((ArrayDeque) pages).addFirst(insert.pages.get(index));
                    }

                    return;
                case 2:
                    // Ordinal 2 keeps placeholdersBefore and adds the pages at the end.
                    placeholdersAfter = insert.placeholdersAfter;
                    break;
                // Any other ordinal changes only the load states.
                default:
                    return;
            }

            pages.addAll(insert.pages);
        } else if (event instanceof PagingEvent.DropEvent) {
            PagingEvent.DropEvent drop = (PagingEvent.DropEvent) event;
            // A drop marks that end's source state as not loading and incomplete.
            loadStates.set(drop.loadType, false, LoadState.NotLoading.INCOMPLETE);
            switch (drop.loadType.ordinal()) {
                case 1: {
                    placeholdersBefore = drop.placeholdersRemaining;

                    // pageCount pages come off the front; ArrayDeque.removeFirst throws
                    // NoSuchElementException if fewer are stored.
                    int count = drop.pageCount();
                    for (int i = 0; i < count; i++) {
                        pages.removeFirst();
                    }
                    return;
                }
                case 2: {
                    placeholdersAfter = drop.placeholdersRemaining;

                    // The same at the end, taking off the last pages.
                    int count = drop.pageCount();
                    for (int i = 0; i < count; i++) {
                        pages.removeLast();
                    }
                    return;
                }
                // Ordinal 0 cannot be dropped and is rejected.
                default:
                    throw new IllegalArgumentException("Page drop type must be prepend or append");
            }
        } else if (event instanceof PagingEvent.LoadStateEvent) {
            PagingEvent.LoadStateEvent update = (PagingEvent.LoadStateEvent) event;
            // Only the stored load state changes; pages and counts stay as they are.
            loadStates.set(update.loadType, update.fromMediator, update.loadState);
        }
    }

    public final List<PagingEvent<T>> getEvents() {
        List events = new ArrayList();
        // With pages stored, one insert carries them all as a list, both counts and a snapshot of
        // the load states, so no separate load-state events are needed.
        if (!pages.isEmpty()) {
            events.add(PagingEvent.InsertEvent.FACTORY.create(CollectionsKt.toList(pages), placeholdersBefore,
                    placeholdersAfter, loadStates.snapshot()));
        } else {
            LoadStates2 states = loadStates;
            LoadStateSet source = states.sourceStates;
            LoadType type = LoadType.REFRESH;
            LoadState state = source.refresh;
            PagingEvent.LoadStateEvent.Factory factory = PagingEvent.LoadStateEvent.FACTORY;
            // Without pages, only states that shouldSend accepts become events, source ones first
            // in refresh, prepend, append order, then mediator ones flagged true; the list can end
            // up empty.
            if (factory.shouldSend(state, false)) {
                events.add(new PagingEvent.LoadStateEvent(type, false, state));
            }

            type = LoadType.PREPEND;
            state = source.prepend;
            if (factory.shouldSend(state, false)) {
                events.add(new PagingEvent.LoadStateEvent(type, false, state));
            }

            type = LoadType.APPEND;
            state = source.append;
            if (factory.shouldSend(state, false)) {
                events.add(new PagingEvent.LoadStateEvent(type, false, state));
            }

            LoadStateSet mediator = states.mediatorStates;
            // Mediator states are sent only when a mediator state set exists.
            if (mediator != null) {
                type = LoadType.REFRESH;
                state = mediator.refresh;
                if (factory.shouldSend(state, true)) {
                    events.add(new PagingEvent.LoadStateEvent(type, true, state));
                }

                type = LoadType.PREPEND;
                state = mediator.prepend;
                if (factory.shouldSend(state, true)) {
                    events.add(new PagingEvent.LoadStateEvent(type, true, state));
                }

                type = LoadType.APPEND;
                state = mediator.append;
                if (factory.shouldSend(state, true)) {
                    events.add(new PagingEvent.LoadStateEvent(type, true, state));
                }
            }
        }

        return events;
    }
}

/*
 * Extends SortedItemList with an abstract readiness state: subclasses answer isReady and manage
 * ReadyListener registrations, defaulting to ascending order.
 */
package app.listeners;

public abstract class LiveSortedList extends SortedItemList {

    protected LiveSortedList() {
        this(false);
    }
    protected LiveSortedList(boolean isDescending) {
        super(isDescending);
    }

    public abstract void addReadyListener(ReadyListener listener);

    public abstract boolean isReady();

    public abstract void removeReadyListener(ReadyListener listener);

}

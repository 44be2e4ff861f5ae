package app.listeners;

/**
 * A live sorted list built on another: each child of the source (its key and value) becomes an
 * item of this list through createValue, is merged on change through mergeValue and released on
 * removal. The children already in the source are taken over on the main thread, then every later
 * change. Readiness is the source's.
 */
public abstract class DelegatingSnapshotArray extends LiveSortedList {

    private final LiveSortedList source;

    private final ChildEventListener2 sourceListener = new ChildEventListener2() {
        @Override
        public void onChildAdded(String key, Object value) {
            putItem(key, value, null);
        }

        @Override
        public void onChildChanged(String key, Object value, Object update) {
            putItem(key, value, update);
        }

        @Override
        public void onChildRemoved(String key, Object value) {
            removeByKey(key);
        }
    };

    protected DelegatingSnapshotArray(LiveSortedList source) {
        super(source.isDescending());
        this.source = source;
        source.addChildListener(sourceListener);
    }

    @Override
    public void addReadyListener(ReadyListener listener) {
        source.addReadyListener(listener);
    }

    @Override
    public boolean isReady() {
        return source.isReady();
    }

    @Override
    public void removeReadyListener(ReadyListener listener) {
        source.removeReadyListener(listener);
    }

    /** Stops following the source (which stays open) and releases this list's items. */
    @Override
    public void close() {
        source.removeChildListener(sourceListener);
        super.close();
    }
}

/*
 * Holds Acceptor listeners in insertion order and hands one Visitor to each of them through
 * dispatch. cancelAll calls onDestroy only on listeners that are also LifecycleObservers.
 */
package element.state;

import app.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListenerRegistry {

    private final List listeners = new ArrayList();

    public final void addListener(Acceptor listener) {
        // Null is dropped, so dispatch never calls accept on null; duplicates are kept and visited
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final void cancelAll() {
        // Observers are gathered before any onDestroy runs, and every listener stays registered
        // afterwards.
        ArrayList observers = new ArrayList();
        for (Object o : listeners) {
            if (o instanceof LifecycleObserver) {
                observers.add(o);
            }
        }
        Iterator iterator = observers.iterator();
        while (iterator.hasNext()) {
            ((LifecycleObserver) iterator.next()).onDestroy();
        }
    }

    public final void dispatch(Visitor visitor) {
        for (Object o : listeners) {
            ((Acceptor) o).accept(visitor);
        }
    }
}

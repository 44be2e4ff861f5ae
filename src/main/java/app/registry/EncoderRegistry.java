/*
 * Keeps encoders in a list searched front to back and returns the first one whose data class is
 * the requested class or a supertype of it. prepend puts an entry ahead of every existing one, and
 * append puts it behind them. Every method locks the registry, so a lookup never sees a
 * half-updated list.
 */
package app.registry;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;
import java.util.List;

/** Contains an ordered list of encoders for various data classes. */
public class EncoderRegistry {
    private final List<Entry<?>> encoders = new ArrayList<>();

    public synchronized <T> void append(Class<T> dataClass, Encoder encoder) {
        encoders.add(new Entry<>(dataClass, encoder));
    }

    public synchronized <T> Encoder getEncoder(Class<T> dataClass) {
        for (Entry<?> entry : encoders) {
            if (entry.handles(dataClass)) {
                return entry.encoder;
            }
        }
        // Null when no entry's class is assignable from the requested one.
        return null;
    }

    public synchronized <T> void prepend(Class<T> dataClass, Encoder encoder) {
        encoders.add(0, new Entry<>(dataClass, encoder));
    }

    private static final class Entry<T> {
        private final Class<T> dataClass;
        final Encoder encoder;

        Entry(Class<T> dataClass, Encoder encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean handles(Class<?> dataClass) {
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}

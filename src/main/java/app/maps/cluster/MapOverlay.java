/*
 * Base map overlay whose notifyChanged first reports the overlay to its OverlayListener and then
 * runs the subclass's onChanged hook.
 */
package app.maps.cluster;

/**
 * An overlay, such as a marker or polyline
 */
public abstract class MapOverlay {
    private final OverlayListener listener;

    MapOverlay(OverlayListener listener) {
        this.listener = listener;
    }

    protected abstract void onChanged();

    public final void notifyChanged() {
        listener.onOverlayChanged(this);
        onChanged();
    }

    public interface OverlayListener {
        void onOverlayChanged(MapOverlay overlay);
    }
}

/*
 * Immutable value pairing a transfer direction with a progress number. Equality compares both, so
 * two instances with the same direction and progress are equal and hash alike.
 */
package app.storage;

import java.util.Objects;

/**
 * Direction and progress of a storage transfer.
 */
public class StorageProgress {
    private final TransferDirection state;
    private final double progress;

    /* package */ StorageProgress(TransferDirection state, double progress) {
        this.state = state;
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    public TransferDirection getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StorageProgress that = (StorageProgress) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(that.progress, progress) == 0 &&
                state == that.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, progress);
    }

    @Override
    public String toString() {
        return "StorageProgress{" +
                "state=" + state +
                ", progress=" + progress +
                '}';
    }

    public enum TransferDirection {
        UPLOADING,
        DOWNLOADING
    }
}

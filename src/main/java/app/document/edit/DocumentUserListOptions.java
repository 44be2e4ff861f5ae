/*
 * Immutable PresenterOptions that carries one selection-mode flag. equals and hashCode use only
 * that flag, so two instances with the same flag behave as one map or set key.
 */
package app.document.edit;

public final class DocumentUserListOptions extends PresenterOptions {
    private final boolean isSelecting;

    public DocumentUserListOptions(boolean isSelecting) {
        this.isSelecting = isSelecting;
    }

    @Override
    public boolean isSelecting() {
        return isSelecting;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, and because the class is final no subclass can make
        // equality asymmetric.
        if (!(o instanceof DocumentUserListOptions)) return false;
        DocumentUserListOptions that = (DocumentUserListOptions) o;
        return isSelecting == that.isSelecting;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(isSelecting);
    }

    @Override
    public String toString() {
        return "DocumentUserListPresenterOptionsData(" +
                "isSelecting=" + isSelecting +
                ")";
    }
}

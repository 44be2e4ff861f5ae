/*
 * Describes an edit to a list of rows as one ROW_LIST_CHANGE event: which row, what happened to
 * it, where, and how many rows. The factories fill a fresh event through its public setters, so
 * the fields stay mutable after creation. newRow and newChangedRow both delegate to
 * newRowWithPayload.
 */
package app.form.changes;

public class RowChange extends ChangeEvent {

    private RowAction action;
    private int index;
    /**
     * newChangedRow stores -1 here, so a Changed event carries no row count.
     */
    private int count;
    private String rowId;
    private Object payload;

    protected RowChange(ChangeType type) {
        super(type);
    }

    public static ChangeEvent newRow(String rowId, RowAction action, int position, int count) {
        return newRowWithPayload(rowId, action, position, count, null);
    }

    /**
     * position is stored as the index; count and payload are stored as given, and a null payload
     * is allowed.
     */
    public static ChangeEvent newRowWithPayload(String rowId, RowAction action, int position, int count, Object payload) {
        RowChange event = new RowChange(ChangeType.ROW_LIST_CHANGE);
        event.setRowId(rowId);
        event.setAction(action);
        event.setIndex(position);
        event.setCount(count);
        event.setPayload(payload);
        return event;
    }

    /**
     * Example: newChangedRow("r1", 3, p) yields action Changed, index 3, count -1 and payload p.
     */
    public static ChangeEvent newChangedRow(String rowId, int index, Object payload) {
        return newRowWithPayload(rowId, RowAction.Changed, index, -1, payload);
    }

    public Object getPayload() {
        return payload;
    }

    public RowAction getAction() {
        return action;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setAction(RowAction action) {
        this.action = action;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public enum RowAction {
        Added, Changed, Removed, Moved
    }
}

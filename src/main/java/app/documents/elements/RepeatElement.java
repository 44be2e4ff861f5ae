/*
 * Keeps one child document session per row of a repeating form element and reports row and field
 * changes to the parent session's registry. A paging query (RepeatRowQuery) delivers rows in sort
 * order. Each insert, move and remove is mirrored in the elements list, so its positions match the
 * query's indexes, and is then published as a RowChange under this element's key. A value listener
 * on the same rows path learns how many rows are stored, and start() is called only once the query
 * holds that many. Each row session gets a listener that turns its field events into changed-row
 * notices.
 */
package app.documents.elements;

import android.text.TextUtils;

import app.documents.sync.DocumentSession;
import app.form.changes.RowChange;
import app.listeners.ChildEventListener2;
import app.listeners.ListUpdateCallback;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.documents.data.RepeatRow;
import com.allator.probuild.app.model.documents.elements.ElementDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepeatElement extends Element {
    private static final Logger LOG = LoggerFactory.getLogger(RepeatElement.class);

    /**
     * Loader for the row document definition, shared by every row session and closed in detach.
     */
    private final ElementDefinitionLoader rowDefinitionLoader;
    private final RepeatRowQuery rowQuery;
    /**
     * Child sessions, one per row, in the same order as rowQuery; getElementAt and getElementByKey
     * rely on that match.
     */
    private final List<DocumentSession> elements = new ArrayList<>();

    /**
     * Raw map of the rows path from the value listener, used only for its size and set back to
     * null once the element starts.
     */
    private Map snapshotData;
    private DatabaseReference dbReference;

    RepeatElement(final DocumentSession documentSession, final ElementDefinition definition) {
        super(documentSession, definition);
        rowDefinitionLoader = new ElementDefinitionLoader(documentSession.getDatabasePaths(), definition.getDefinition().getConfiguration().getDocumentDefinitionKey());
        rowQuery = new RepeatRowQuery(documentSession.getDatabasePaths(), documentSession.getDocumentKey(), definition.getElementKey());
        // Field initializers for rowListener and valueListener run before this constructor body,
        // so both are already set when registered here. Query rows and the full snapshot can
        // arrive in either order, and onAllRowsLoaded handles both orders.
        rowQuery.addItemListener(rowListener);
        dbReference = documentSession.getDatabasePaths().elementRows(documentSession.getDocumentKey(), definition.getElementKey()).ref();
        dbReference.addValueEventListener(valueListener);
    }

    private final ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            // A missing path counts as zero rows, so an element with no stored rows starts as soon
            // as the query count is also zero.
            snapshotData = dataSnapshot.exists() ? ((Map) dataSnapshot.getValue()) : new HashMap();
            onAllRowsLoaded();
        }

        @Override
        public void onCancelled(final DatabaseError databaseError) {

        }
    };

    private final ListUpdateCallback<RepeatRow> rowListener = new ListUpdateCallback<RepeatRow>() {
        @Override
        public void onInserted(final int insertIndex, final String key, final RepeatRow row) {
            // The row session uses the configured document definition, the row's own document key
            // and the shared row definition loader.
            final DocumentSession session = getSession().createChild(
                    getDefinition().getConfiguration().getDocumentDefinitionKey(),
                    row.getDocumentKey(),
                    rowDefinitionLoader);
            session.getChildrenRegistry().addChildListener(new ElementValueListener(key));
            // Inserting at the query's index keeps elements aligned with rowQuery for later moves,
            // removals and index lookups.
            elements.add(insertIndex, session);
            // Any insert may be the last row the start condition is waiting for.
            onAllRowsLoaded();

            // a row was added to an existing set
            getSession().getChildrenRegistry().updateValue(getElementKey(), RowChange.newRow(key, RowChange.RowAction.Added, insertIndex, -1));
        }

        @Override
        public void onChanged(final int childIndex, final String key, final RepeatRow row, final Object changedProperty) {

        }

        @Override
        public void onMoved(final int toPosition, final int fromPosition, final String key, final RepeatRow value) {
            // just moved the item(s) to a new index
            final DocumentSession session = elements.remove(fromPosition);
            // Remove-then-add shifts the items in between; e.g. moving from 0 to 2 in [A, B, C]
            // gives [B, C, A].
            elements.add(toPosition, session);

            // Moved notices carry both the new and the old index; Added and Removed pass -1 as the
            // old one.
            getSession().getChildrenRegistry().updateValue(getElementKey(), RowChange.newRow(key, RowChange.RowAction.Moved, toPosition, fromPosition));
        }

        @Override
        public void onRemoved(final int childIndex, final String key, final RepeatRow row) {
            final DocumentSession session = elements.remove(childIndex);
            // The removed row's session is closed after it leaves the list.
            session.close();

            // a row was removed
            getSession().getChildrenRegistry().updateValue(getElementKey(), RowChange.newRow(key, RowChange.RowAction.Removed, childIndex, -1));
        }
    };

    /**
     * Starts at most once: it needs the element not yet started, a snapshot received, and the
     * query holding as many rows as the snapshot has children. E.g. with 3 stored rows, the third
     * insert, or a snapshot arriving after all three, triggers start; then the map is released and
     * the value listener removed.
     */
    private void onAllRowsLoaded() {
        // we need to wait until all known rows are loaded before we start
        if (!isStarted() && snapshotData != null && snapshotData.size() == rowQuery.getCount()) {
            snapshotData = null;
            start();
            dbReference.removeEventListener(valueListener);
        }
    }

    /**
     * Bound to one row key; it looks up the row's index at each event instead of storing one, so
     * the reported index stays right after moves.
     */
    private class ElementValueListener implements ChildEventListener2 {
        private final String key;

        private ElementValueListener(final String key) {
            this.key = key;
        }

        @Override
        public void onChildAdded(final String documentKey, final Object element) {
            // Registry values are cast to Element; any other type would throw ClassCastException.
            handleChildAdded(documentKey, (Element) element);
        }

        @Override
        public void onChildChanged(final String documentKey, final Object element, final Object previous) {
            handleChildChanged(documentKey, (Element) element, previous);
        }

        @Override
        public void onChildRemoved(final String documentKey, final Object element) {
            handleChildRemoved(documentKey, (Element) element);
        }

        public void handleChildAdded(final String documentKey, final Element element) {
            // an element was inserted, we need to cause a column change
            final int childIndex = rowQuery.indexOfKey(key);
            getSession().getChildrenRegistry().updateValue(getElementKey(), RowChange.newChangedRow(key, childIndex, null));
        }

        public void handleChildChanged(final String documentKey, final Element element, final Object object) {
            // an element was updated, we need to cause a column change
            final int childIndex = rowQuery.indexOfKey(key);
            // Only field changes pass the previous value along; additions and removals send null.
            getSession().getChildrenRegistry().updateValue(getElementKey(), RowChange.newChangedRow(key, childIndex, object));
        }

        public void handleChildRemoved(final String documentKey, final Element element) {
            // an element was removed, we need to cause a column change
            final int childIndex = rowQuery.indexOfKey(key);
            getSession().getChildrenRegistry().updateValue(getElementKey(), RowChange.newChangedRow(key, childIndex, null));
        }
    }

    /**
     * Returns null until this element is loaded, and null as soon as any row lacks a loaded
     * element for fieldKey, so callers get values for all rows or nothing. Otherwise it collects
     * only AnswerElement instances, skipping other loaded types; with no rows the list is empty.
     * E.g. 3 rows whose second field is not loaded yet give null.
     */
    public List getFieldValues(final String fieldKey) {
        if (!isLoaded()) {
            return null;
        }

        final List values = new ArrayList();

        for (int i = 0; i < elements.size(); i++) {
            final DocumentSession rowSession = elements.get(i);
            final Element element = (Element) rowSession.getChildrenRegistry().getValueByKey(fieldKey);
            if (element == null || !element.isLoaded()) {
                // no sub views have been loaded, we can't return a field value for it
                return null;
            }

            if (element instanceof AnswerElement) {
                values.add(element);
                continue;
            }
        }

        return values;
    }

    public int getElementCount() {
        return elements.size();
    }

    public DocumentSession getElementAt(final int index) {
        // A negative index returns null; an index at or past the size still throws
        // IndexOutOfBoundsException.
        return index >= 0 ? elements.get(index) : null;
    }

    public DocumentSession getElementByKey(final String rowKey) {
        // Row keys map to list positions through rowQuery, which holds because elements mirrors
        // the query order.
        return getElementAt(indexOfRowKey(rowKey));
    }

    public String getRowKeyAt(final int index) {
        return rowQuery.getKeyAt(index);
    }

    public int indexOfRowKey(final String rowKey) {
        return rowQuery.indexOfKey(rowKey);
    }

    public boolean isPhotoRepeat() {
        // TextUtils.equals accepts a null element type without throwing.
        return TextUtils.equals(getDefinition().getElementType(), "photoRepeat");
    }

    @Override
    public void detach() {
        super.detach();
        rowDefinitionLoader.close();
        // Unhooking the row listener before closing the query keeps late row events from creating
        // or closing sessions.
        rowQuery.removeItemListener(rowListener);
        rowQuery.close();
        for (DocumentSession session : elements) {
            session.close();
        }
        // Once started, onAllRowsLoaded has already removed the value listener; only an element
        // that never started still holds it.
        if (!isStarted()) {
            dbReference.removeEventListener(valueListener);
        }
    }

    @Override
    public boolean computeActive() {
        // Flagged with 0 rows gives false; every other combination gives true.
        return !isFlagged() || getElementCount() > 0;
    }
}

/*
 * Paging query over one document element's rows, typed as RepeatRow.
 */
package app.documents.elements;

import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.KeyedSnapshot;

import com.allator.probuild.app.data.documents.data.RepeatRow;

public class RepeatRowQuery extends FirebasePagingArray {
    public RepeatRowQuery(final DatabasePaths databasePaths, final String documentKey, final String elementKey) {
        super(databasePaths.elementRows(documentKey, elementKey).ref(), RepeatRow.class);
    }

    @Override
    public int compareNonNull(final KeyedSnapshot instance1, final KeyedSnapshot instance2) {
        // Both snapshots' values are cast to RepeatRow, so the order is whatever
        // RepeatRow.compareTo defines.
        final RepeatRow repeat1 = (RepeatRow) instance1.getValue();
        final RepeatRow repeat2 = (RepeatRow) instance2.getValue();
        return repeat1.compareTo(repeat2);
    }
}

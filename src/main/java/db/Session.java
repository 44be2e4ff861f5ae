/*
 * Base session whose operations have no effect and which hands back shared empty record and marker
 * constants. The constructor accepts only the empty record, so a subclass must pass EMPTY_RECORD
 * itself.
 */
package db;

/**
 * No-op implementation.
 */
public class Session {
    /**
     * Long.MIN_VALUE is used as the id of the shared empty record and as the value of the empty
     * marker.
     */
    static final Record EMPTY_RECORD = new Record("", Long.MIN_VALUE);
    static final Marker2 EMPTY_MARKER = new Marker2(Long.MIN_VALUE);

    protected Session(Record record) {
        // The check compares by identity, so a newly built Record with the same contents still
        // fails; any record other than EMPTY_RECORD, including null, throws AssertionError.
        if (record != EMPTY_RECORD) {
            throw new AssertionError("nope");
        }
    }

    protected Record newRecord(String name, long id) {
        // Ignores its arguments and always returns the same shared record.
        return EMPTY_RECORD;
    }

    protected void startRecord(String namespace, Record record) {
    }

    protected void endRecord(Record record) {
    }

    protected void log(String tag) {
    }

    protected void setTag(String tag) {
    }

    protected void setMarker(Marker2 marker) {
    }

    protected Marker2 getMarker() {
        return EMPTY_MARKER;
    }

    protected void reset() {
    }
}

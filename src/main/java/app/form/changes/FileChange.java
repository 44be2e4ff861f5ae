/*
 * Signals that a file on a form element changed, optionally with a payload; both factories produce
 * ELEMENT_FILE_CHANGE and differ only in the payload they store.
 */
package app.form.changes;

public class FileChange extends ChangeEvent {

    private final String elementId;
    /**
     * Null when the event comes from ofFile.
     */
    private final Object payload;

    private FileChange(ChangeType type, String elementId, Object payload) {
        super(type);
        this.elementId = elementId;
        this.payload = payload;
    }

    public static ChangeEvent ofFile(String elementId) {
        return new FileChange(ChangeType.ELEMENT_FILE_CHANGE, elementId, null);
    }

    public static ChangeEvent ofFilePayload(String elementId, Object payload) {
        return new FileChange(ChangeType.ELEMENT_FILE_CHANGE, elementId, payload);
    }

}

/*
 * Base type for change notifications: each event carries one ChangeType, fixed when it is built,
 * and the subclasses in this package add the details for their kind.
 */
package app.form.changes;

public abstract class ChangeEvent {

    private final ChangeType type;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    ChangeEvent(ChangeType type) {
        this.type = type;
    }

    public ChangeType getType() {
        return type;
    }

    public enum ChangeType {
        ELEMENT_LOADED_CHANGE,
        ELEMENT_DEFINITION_CHANGE,
        ELEMENT_ANSWER_CHANGE,
        ELEMENT_FILE_CHANGE,
        ELEMENT_CONDITION_CHANGE,
        ROW_LIST_CHANGE
    }
}

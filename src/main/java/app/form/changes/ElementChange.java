/*
 * Describes a change to one form element's answer, condition or loaded value. The static factories
 * fix both the event type and the forced flag, so callers never choose that pair themselves.
 */
package app.form.changes;

public class ElementChange extends ChangeEvent {

    private final String answer;
    /**
     * True only for events built by ofForcedAnswer; every other factory passes false.
     */
    private final boolean forced;

    private ElementChange(ChangeType type, String answer, boolean forced) {
        super(type);
        this.answer = answer;
        this.forced = forced;
    }

    public static ChangeEvent ofAnswer(String answer) {
        return new ElementChange(ChangeType.ELEMENT_ANSWER_CHANGE, answer, false);
    }

    public static ChangeEvent ofForcedAnswer(String answer) {
        return new ElementChange(ChangeType.ELEMENT_ANSWER_CHANGE, answer, true);
    }

    /**
     * The condition value travels in the same answer field as an ordinary answer; only the event
     * type tells them apart.
     */
    public static ChangeEvent ofCondition(String answer) {
        return new ElementChange(ChangeType.ELEMENT_CONDITION_CHANGE, answer, false);
    }

    public static ChangeEvent ofLoaded(String answer) {
        return new ElementChange(ChangeType.ELEMENT_LOADED_CHANGE, answer, false);
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isForced() {
        return forced;
    }
}

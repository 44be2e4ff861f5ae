/*
 * Callback receiving an event name and the ElementValue it concerns.
 */
package element.state;

public interface EntryListener {

    void onEntry(String event, ElementValue value);
}

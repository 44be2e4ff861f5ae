/*
 * Callback receiving an event name together with an array of Snapshot topics.
 */
package app.data;

public interface TopicArrayListener {

    public abstract void onTopics(String event, Snapshot[] topics);
}

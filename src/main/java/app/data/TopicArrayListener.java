package app.data;

public abstract class TopicArrayListener {

    /**
     * Receives the event name together with an array of CommentsController topics.
     */
    public abstract void onTopics(String event, CommentsController[] topics);
}

package app.data;

public abstract class EventHandler {

    /**
     * onMessage receives an event name and its data. onRemove receives only a path.
     */
    public abstract void onMessage(String event, BaseFragment data);

    public abstract void onRemove(String path);
}

/*
 * Callback receiving a named event with its FirebaseData, or a removed path.
 */
package app.data;

public interface EventHandler {

    public abstract void onMessage(String event, FirebaseData data);

    public abstract void onRemove(String path);
}

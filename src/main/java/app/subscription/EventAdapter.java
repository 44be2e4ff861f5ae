/*
 * Abstract pair of connect and disconnect handlers, both of which a subclass must implement.
 */
package app.subscription;

import app.events.ConnectEvent;
import app.events.DisconnectEvent;

public abstract class EventAdapter {

    public abstract void onConnect(ConnectEvent event);

    public abstract void onDisconnect(DisconnectEvent event);
}

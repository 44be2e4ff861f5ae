package app.subscription;

import events.ConnectEvent;
import events.DisconnectEvent;

/**
 * One callback for connect events and one for disconnect events.
 */
public abstract class EventAdapter {

    public abstract void onConnect(ConnectEvent event);

    public abstract void onDisconnect(DisconnectEvent event);
}

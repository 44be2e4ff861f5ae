/*
 * Abstract queue contract: add a waiter for an owner, or remove every waiting continuation at
 * once.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class ChannelWaiterQueue {
    public abstract boolean tryAddWaiter(Object owner);
    public abstract Continuation[] removeAllWaiters(Object owner);
}

/*
 * Sentinel symbols, distinct by identity, named for the null, uninitialized and done states.
 */
package app.flow;

import kotlinx.coroutines.internal.Symbol;

public abstract class ChannelSymbols {
    public static final Symbol NULL_TOKEN = new Symbol("NULL");
    public static final Symbol UNINITIALIZED_TOKEN = new Symbol("UNINITIALIZED");
    public static final Symbol DONE_TOKEN = new Symbol("DONE");
}

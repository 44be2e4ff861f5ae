package app.flow;

import flowsupport.MarkerToken;

/**
 * Single shared instances, so each marker can be compared by reference.
 */
public abstract class ChannelSymbols {
    public static final MarkerToken NULL_TOKEN = new MarkerToken("NULL");
    public static final MarkerToken UNINITIALIZED_TOKEN = new MarkerToken("UNINITIALIZED");
    public static final MarkerToken DONE_TOKEN = new MarkerToken("DONE");
}

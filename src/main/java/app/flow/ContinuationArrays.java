/*
 * Shared zero-length Continuation array that can be reused wherever an empty result is returned.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class ContinuationArrays {
    public static final Continuation[] EMPTY_CONTINUATIONS = new Continuation[0];
}

/*
 * Flow that can merge a later context, capacity and overflow setting into itself through fuse. The
 * nested helper fills in any omitted arguments before it calls fuse.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public interface FusibleFlow extends Flow {
    Flow fuse(CoroutineContext coroutineContext, int capacity, BufferOverflow overflow);

    abstract class DefaultImpls {
        /**
         * Default-argument bridge: mask bit 1 empties the context, bit 2 sets capacity to -3, bit 4 sets
         * SUSPEND; mask 6 keeps only the given context.
         */
        public static Flow fuse$default(FusibleFlow fusibleFlow, CoroutineContext coroutineContext, int capacity, BufferOverflow overflow, int mask, Object obj) {
            // A non-null trailing argument marks a super call with defaults, and this bridge
            // refuses it by throwing UnsupportedOperationException.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            if ((mask & 1) != 0) {
                coroutineContext = EmptyCoroutineContext.INSTANCE;
            }
            if ((mask & 2) != 0) {
                capacity = -3;
            }
            if ((mask & 4) != 0) {
                overflow = BufferOverflow.SUSPEND;
            }
            // Arguments whose mask bit is clear reach fuse as passed; for example, mask 4 with
            // capacity 64 calls fuse with the given context, capacity 64 and SUSPEND.
            return fusibleFlow.fuse(coroutineContext, capacity, overflow);
        }
    }
}

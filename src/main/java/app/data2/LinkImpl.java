/*
 * Implements FocusChain.Link with three lambdas that capture the chain and an index and read the
 * list only when invoked, so they see requesters appended later. For example, the first link's
 * next returns null until a second createTarget call adds index 1. previous and next return null
 * when their flag is false.
 */
package app.data2;

import androidx.compose.ui.focus.FocusRequester;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class LinkImpl implements FocusChain.Link {
    private final Function0<FocusRequester> previousFn;
    private final Function0<FocusRequester> currentFn;
    private final Function0<FocusRequester> nextFn;

    LinkImpl(boolean hasPrevious, final FocusChain chain, final int index, boolean hasNext) {
        previousFn = () -> previousLink(hasPrevious, chain, index);
        currentFn = () -> linkAt(chain, index);
        nextFn = () -> nextLink(hasNext, chain, index);
    }

    private static final FocusRequester linkAt(FocusChain chain, int index) {
        return (FocusRequester) FocusChain.getLinks(chain).get(index);
    }

    private static final FocusRequester nextLink(boolean isIntermediate, FocusChain chain, int index) {
        return isIntermediate ? (FocusRequester) CollectionsKt.getOrNull(FocusChain.getLinks(chain), index + 1) : null;
    }

    private static final FocusRequester previousLink(boolean isIntermediate, FocusChain chain, int index) {
        // getOrNull returns null past either end of the list: at index 0, previous asks for -1 and
        // gets null.
        return isIntermediate ? (FocusRequester) CollectionsKt.getOrNull(FocusChain.getLinks(chain), index - 1) : null;
    }

    @Override
    public Function0<FocusRequester> getCurrent() {
        return this.currentFn;
    }

    @Override
    public Function0<FocusRequester> getPrevious() {
        return this.previousFn;
    }

    @Override
    public Function0<FocusRequester> getNext() {
        return this.nextFn;
    }
}

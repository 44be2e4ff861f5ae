package app.data2;

import androidx.compose.ui.focus.n_2;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class LinkImpl implements FocusChain.Link {
    private final Function0 previousFn;
    private final Function0 currentFn;
    private final Function0 nextFn;

    /**
     * Each function reads the chain's list when invoked, not here, so targets created after this
     * one become visible as its next.
     */
    LinkImpl(boolean hasPrevious, final FocusChain chain, final int index, boolean hasNext) {
        previousFn = () -> previousLink(hasPrevious, chain, index);
        currentFn = () -> linkAt(chain, index);
        nextFn = () -> nextLink(hasNext, chain, index);
    }

    private static final n_2 linkAt(FocusChain chain, int index) {
        return (n_2) FocusChain.getLinks(chain).get(index);
    }

    /**
     * getOrNull returns null past the end, so the last target's next is null instead of throwing;
     * a false flag always gives null.
     */
    private static final n_2 nextLink(boolean isIntermediate, FocusChain chain, int index) {
        return isIntermediate ? (n_2) CollectionsKt.getOrNull(FocusChain.getLinks(chain), index + 1) : null;
    }

    private static final n_2 previousLink(boolean isIntermediate, FocusChain chain, int index) {
        return isIntermediate ? (n_2) CollectionsKt.getOrNull(FocusChain.getLinks(chain), index - 1) : null;
    }

    @Override
    public Function0 current() {
        return this.currentFn;
    }

    @Override
    public Function0 previous() {
        return this.previousFn;
    }

    @Override
    public Function0 getNext() {
        return this.nextFn;
    }
}

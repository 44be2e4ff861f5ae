/*
 * Builds an ordered list of FocusRequester objects. Each createTarget call appends one and returns
 * a LinkImpl bound to its index, so call order fixes who the neighbours are. getLinks exposes the
 * list for LinkImpl's lookups.
 */
package app.data2;

import androidx.compose.ui.focus.FocusRequester;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function0;

public abstract class FocusChain {
    private final List links = new ArrayList();

    public static final List getLinks(FocusChain chain) {
        return chain.links;
    }

    /**
     * Bit 0 of defaultMask sets hasPrevious to true and bit 1 sets hasNext; defaultMask = 3 ignores
     * both passed flags, defaultMask = 0 keeps them. A non-null marker throws.
     */
    public static Link createTargetDefault(FocusChain focusChain, boolean hasPrevious, boolean hasNext, int defaultMask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createTarget");
        }
        if ((defaultMask & 1) != 0) {
            hasPrevious = true;
        }
        if ((defaultMask & 2) != 0) {
            hasNext = true;
        }
        return focusChain.createTarget(hasPrevious, hasNext);
    }

    protected final Link createTarget(boolean hasPrevious, boolean hasNext) {
        this.links.add(new FocusRequester());
        // Index of the requester just appended: the first call gives 0 and the third gives 2.
        int lastIndex = this.links.size() - 1;
        return new LinkImpl(hasPrevious, this, lastIndex, hasNext);
    }

    protected final Link link() {
        // Mask 3 overrides both false arguments, so the link reaches both neighbours.
        return createTargetDefault(this, false, false, 3, null);
    }

    public interface Link {
        Function0<FocusRequester> getCurrent();

        Function0<FocusRequester> getNext();

        Function0<FocusRequester> getPrevious();
    }
}

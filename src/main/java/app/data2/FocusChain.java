package app.data2;

import androidx.compose.ui.focus.FocusRequester;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function0;

/**
 * createTarget only appends, so a Link's index stays its list position unless other code removes
 * entries through getLinks.
 */
public abstract class FocusChain {
    private final List links = new ArrayList();

    public static final List getLinks(FocusChain $this) {
        return $this.links;
    }

    /**
     * Bit 0 of i sets hasPrevious to true and bit 1 sets hasNext; i = 3 ignores both passed flags,
     * i = 0 keeps them. A non-null obj throws.
     */
    public static Link createTargetDefault(FocusChain focusChain, boolean z, boolean z2, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createTarget");
        }
        if ((i & 1) != 0) {
            z = true;
        }
        if ((i & 2) != 0) {
            z2 = true;
        }
        return focusChain.createTarget(z, z2);
    }

    protected final Link createTarget(boolean hasPrevious, boolean hasNext) {
        this.links.add(new FocusRequester());
        int lastIndex = this.links.size() - 1;
        return new LinkImpl(hasPrevious, this, lastIndex, hasNext);
    }

    protected final Link link() {
        return createTargetDefault(this, false, false, 3, null);
    }

    public interface Link {
        Function0<FocusRequester> getCurrent();

        Function0<FocusRequester> getNext();

        Function0<FocusRequester> getPrevious();
    }
}

/*
 * The base for list entries, pairing one document element with the render context. Subclasses
 * report how many adapter positions they take and give an id, view type and bind behaviour for
 * each offset in that range. A shared helper lets them check what kind of change a bind payload
 * carries.
 */
package app.ui.questions;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.form.changes.ChangeEvent;
import app.documents.elements.Element;
import app.ui.injection.BundleInjector;

public abstract class SectionItem {

    private final String elementKey;
    private final Element element;
    private final BundleInjector renderContext;


    SectionItem(
            String elementKey,
            Element element,
            BundleInjector renderContext
    ) {
        this.elementKey = elementKey;
        this.element = element;
        this.renderContext = renderContext;
    }

    /**
     * Returns false as soon as an event is not a ChangeEvent or has another type. For example, a
     * list with one matching event and one plain object gives false.
     */
    boolean onlyHasChangeType(List<Object> events, ChangeEvent.ChangeType changeType) {
        for (Object event : events) {
            if (!(event instanceof ChangeEvent)) {
                return false;
            }
            if (((ChangeEvent) event).getType() != changeType) {
                return false;
            }
        }
        // An empty list, as passed for a full bind, counts as no match.
        return !events.isEmpty();
    }

    public Element getElement() {
        return element;
    }

    public BundleInjector getRenderContext() {
        return renderContext;
    }

    /**
     * The number of consecutive adapter positions this item takes. The adapter sums these values
     * to map positions, so the value must match what the adapter was last notified of.
     */
    public abstract int getSize();

    public abstract long getItemId(int offset);

    public abstract int getItemViewType(int offset);

    public abstract void bind(
            RecyclerView.ViewHolder holder,
            int offset,
            List<Object> events
    );

}

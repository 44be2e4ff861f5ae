/*
 * A list entry for a RepeatElement that spans one position per row plus one trailing position for
 * the element itself. Row positions take their ids from row keys and one of two view types, chosen
 * by whether the element is a photo repeat. The trailing position uses the element key and its own
 * view type.
 */
package app.ui.questions;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.documents.elements.RepeatElement;
import app.ui.injection.BundleInjector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepeatableItem extends SectionItem {

    private static final Logger logger = LoggerFactory.getLogger(RepeatableItem.class);

    RepeatableItem(
            String elementKey,
            RepeatElement element,
            BundleInjector renderContext
    ) {
        super(elementKey, element, renderContext);
    }

    // The position after all rows belongs to the repeat element itself.
    private boolean isTrailing(int offset) {
        return offset >= ((RepeatElement) getElement()).getElementCount();
    }

    @Override
    public int getSize() {
        // The extra position is the trailing one. For example, 3 rows give size 4: offsets 0 to 2
        // are rows and offset 3 is trailing.
        return ((RepeatElement) getElement()).getElementCount() + 1;
    }

    @Override
    public long getItemId(int offset) {
        if (isTrailing(offset)) {
            return ((RepeatElement) getElement()).getElementKey().hashCode();
        } else {
            // Row ids come from row keys, not offsets, so a row keeps its id when its index
            // changes.
            return ((RepeatElement) getElement()).getRowKeyAt(offset).hashCode();
        }
    }

    @Override
    public int getItemViewType(int offset) {
        if (isTrailing(offset)) {
            return 3000;
        } else {
            if (((RepeatElement) getElement()).isPhotoRepeat()) {
                return 3002;
            } else {
                return 3001;
            }
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int offset, List<Object> events) {
        long now = System.currentTimeMillis();
    }

}

/*
 * A single-row list entry for a ValidElement. It has one fixed view type and a QuestionViewHolder.
 * Every bind call rebinds the holder and logs how long that took.
 */
package app.ui.questions;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.documents.elements.ValidElement;
import app.ui.injection.BundleInjector;

import holders.QuestionViewHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionItem extends SectionItem {

    private static final Logger logger = LoggerFactory.getLogger(QuestionItem.class);

    QuestionItem(
            String elementKey,
            ValidElement element,
            BundleInjector renderContext
    ) {
        super(elementKey, element, renderContext);
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public long getItemId(int offset) {
        // The id is the hash of the element key, so it stays the same while the element changes
        // position.
        return ((ValidElement) getElement()).getElementKey().hashCode();
    }

    @Override
    public int getItemViewType(int offset) {
        return 1001;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int offset, List<Object> events) {
        // Events are not inspected, unlike in ConfigurableQuestionItem, so even payload-only
        // updates trigger a full bind.
        long now = System.currentTimeMillis();
        ((QuestionViewHolder) holder).bind((ValidElement) getElement());
        logger.debug("Bind element question " + ((ValidElement) getElement()).getElementKey() + " in " + (System.currentTimeMillis() - now) + "ms");
    }

}

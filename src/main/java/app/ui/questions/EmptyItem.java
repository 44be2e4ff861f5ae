/*
 * A single-row placeholder for a StaticRepeatElement. Its id comes from the element key, its view
 * type is fixed, and bind leaves the holder untouched whatever events arrive.
 */
package app.ui.questions;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.documents.elements.StaticRepeatElement;
import app.ui.injection.BundleInjector;

public class EmptyItem extends SectionItem {

    EmptyItem(String elementKey, StaticRepeatElement element, BundleInjector renderContext) {
        super(elementKey, element, renderContext);
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public long getItemId(int offset) {
        return ((StaticRepeatElement) getElement()).getElementKey().hashCode();
    }

    @Override
    public int getItemViewType(int offset) {
        return 1000;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int offset, List<Object> events) {

    }

}

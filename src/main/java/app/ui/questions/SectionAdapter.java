/*
 * A RecyclerView adapter that flattens a document session's elements into one list, after a block
 * of header positions that subclasses define. Each element becomes a SectionItem that may span
 * several positions. The items list mirrors the session's children registry through a listener,
 * which turns each element-level change into adapter notifications at flat positions. Position
 * lookups walk the items and add up their sizes. Anything below the header count is delegated to
 * the abstract header methods.
 */
package app.ui.questions;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.form.changes.RowChange;
import x6.DefinitionViewHolder;
import app.documents.sync.DocumentSession;
import app.documents.elements.AnswerElement;
import app.documents.elements.Element;
import app.documents.elements.RepeatElement;
import app.documents.elements.StaticRepeatElement;
import app.documents.elements.ValidElement;
import w6.ViewHolderFactory;
import app.ui.injection.BundleInjector;
import app.listeners.ListUpdateCallback;

public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BundleInjector renderContext;
    private final List<SectionItem> items = new ArrayList<>();
    private DocumentSession form;

    /**
     * Every callback does nothing while no form is set, because createItem reads the form's
     * document key. The items list is kept in the same order as the registry, so element indices
     * double as indices into items.
     */
    private final ListUpdateCallback<Element> listener = new ListUpdateCallback<Element>() {

        @Override
        public void onInserted(int elementIdx, String key, Element element) {
            if (form != null) {
                // The item is added before the offset is computed. This is harmless because
                // toAdapterPosition sums only the items before elementIdx.
                items.add(elementIdx, createItem(element));
                int offset = toAdapterPosition(elementIdx);
                SectionItem item = items.get(elementIdx);
                notifyItemRangeInserted(offset, item.getSize());
            }
        }

        @Override
        public void onChanged(int elementIdx, String key, Element element, Object event) {
            if (form != null) {
                // Row-level changes inside a repeat element are mapped to single positions: the
                // item's start offset plus the row index.
                if (event instanceof RowChange) {
                    int offset = toAdapterPosition(elementIdx);
                    RowChange change = (RowChange) event;
                    switch (change.getAction()) {
                        case Added:
                            notifyItemInserted(offset + change.getIndex());
                            break;
                        case Changed:
                            notifyItemChanged(
                                    offset + change.getIndex(),
                                    ((RowChange) event).getPayload()
                            );
                            break;
                        case Removed:
                            notifyItemRemoved(offset + change.getIndex());
                            break;
                        // A move takes the change's count as the source row and its index as the
                        // target row.
                        case Moved:
                            notifyItemMoved(
                                    offset + change.getCount(),
                                    offset + change.getIndex()
                            );
                            break;
                    }
                } else {
                    // Any other event re-notifies every position of the item, with the event
                    // passed as the payload.
                    SectionItem item = items.get(elementIdx);
                    int offset = toAdapterPosition(elementIdx);
                    notifyItemRangeChanged(offset, item.getSize(), event);
                }
            }
        }

        @Override
        public void onMoved(int elementIdx, int oldElementIdx, String key, Element element) {
            if (form != null) {
                // The source offset must be computed before the item is taken out of the list. The
                // target offset is computed after reinsertion, so it is the item's new start
                // position.
                int from = toAdapterPosition(oldElementIdx);
                SectionItem item = items.remove(oldElementIdx);
                items.add(elementIdx, item);
                int to = toAdapterPosition(elementIdx);
                for (int index = 0; index < item.getSize(); index++) {
                    // Rows are moved one at a time. When moving forward, the last row goes first
                    // so earlier moves don't shift rows still to be moved. For example, a 2-row
                    // item moving from 3 to 6 notifies 4→7 and then 3→6.
                    int step = to > from ? item.getSize() - 1 - index : index;
                    notifyItemMoved(from + step, to + step);
                }
            }
        }

        @Override
        public void onRemoved(int elementIdx, String key, Element element) {
            if (form != null) {
                SectionItem item = items.get(elementIdx);
                // The size is read before removal because the item is no longer reachable
                // afterwards. The offset is unchanged by the removal, since only earlier items
                // count.
                int size = item.getSize();
                items.remove(elementIdx);
                int offset = toAdapterPosition(elementIdx);
                notifyItemRangeRemoved(offset, size);
            }
        }


    };

    public SectionAdapter(BundleInjector renderContext) {
        this.renderContext = renderContext;
    }

    /**
     * Requires a non-null form. Each item receives the session's document key. The instanceof
     * order decides which item type an element that matches several branches gets.
     */
    private SectionItem createItem(Element element) {
        if (element instanceof ValidElement) {
            return new QuestionItem(
                    form.getDocumentKey(),
                    (ValidElement) element,
                    renderContext
            );
        } else if (element instanceof AnswerElement) {
            return new ConfigurableQuestionItem(
                    form.getDocumentKey(),
                    (AnswerElement) element,
                    renderContext
            );
        } else if (element instanceof RepeatElement) {
            return new RepeatableItem(form.getDocumentKey(), (RepeatElement) element, renderContext);
        } else if (element instanceof StaticRepeatElement) {
            return new EmptyItem(
                    form.getDocumentKey(),
                    (StaticRepeatElement) element,
                    renderContext
            );
        } else {
            throw new IllegalArgumentException("Invalid element type " + element.getClass().getName());
        }
    }

    /**
     * The start position of the item at sectionIndex: the header count plus the sizes of all
     * earlier items. For example, with 2 headers and sizes 1, 4, 1, index 2 gives 2+1+4 = 7.
     */
    private int toAdapterPosition(int sectionIndex) {
        int offset = getHeaderCount();
        for (int index = 0; index < sectionIndex; index++) {
            offset += items.get(index).getSize();
        }
        return offset;
    }

    /**
     * Swaps the observed session and detaches the listener from the previous one. In this class,
     * items are filled only through onInserted, so right after the swap the list shows only
     * headers.
     */
    public void setForm(DocumentSession form) {
        items.clear();
        if (this.form != null) {
            this.form.getChildrenRegistry().removeItemListener(listener);
        }
        this.form = form;
        if (this.form != null) {
            this.form.getChildrenRegistry().addItemListener(listener);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Headers plus the size of every item.
        int count = getHeaderCount();
        for (SectionItem item : items) {
            count += item.getSize();
        }
        return count;
    }

    @Override
    public long getItemId(int absolutePosition) {
        if (absolutePosition < getHeaderCount()) {
            return getHeaderItemId(absolutePosition);
        } else {
            SectionPosition position = locate(absolutePosition);
            SectionItem item = items.get(position.sectionIndex);
            return item.getItemId(position.offsetInSection);
        }
    }

    @Override
    public int getItemViewType(int absolutePosition) {
        if (absolutePosition < getHeaderCount()) {
            return getHeaderViewType(absolutePosition);
        } else {
            SectionPosition position = locate(absolutePosition);
            SectionItem item = items.get(position.sectionIndex);
            return item.getItemViewType(position.offsetInSection);
        }
    }


    /**
     * The payload overload below is overridden, so binding goes there. This overload throws if it
     * is reached.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        throw new IllegalArgumentException("Binding with payload used.");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int absolutePosition, @NonNull List<Object> events) {
        // Header positions are bound by the subclass; all others are routed to the owning item
        // with their offset inside it.
        if (absolutePosition < getHeaderCount()) {
            bindHeader(holder, absolutePosition, events);
        } else {
            SectionPosition position = locate(absolutePosition);
            SectionItem item = items.get(position.sectionIndex);
            item.bind(holder, position.offsetInSection, events);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type that the factory rejects with IllegalArgumentException is treated as a
        // header type and given to the subclass.
        try {
            return ViewHolderFactory.create(parent, viewType);
        } catch (IllegalArgumentException ex) {
            return createHeader(parent, viewType);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Detaching pauses a definition holder without unbinding it. The full unbind happens only
        // on recycling.
        if (holder instanceof DefinitionViewHolder) {
            ((DefinitionViewHolder) holder).pause();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof DefinitionViewHolder) {
            ((DefinitionViewHolder) holder).unbind();
        }
    }

    /**
     * Stops observing the current session but keeps the form and items.
     */
    public void removeListener() {
        if (form != null) {
            form.getChildrenRegistry().removeItemListener(listener);
        }
    }

    /**
     * Returns the position of the element's first row, or -1 when there is no form or the key is
     * not registered. It relies on registry indices matching the items list.
     */
    public int positionOf(String elementKey) {
        if (form != null) {
            int index = form.getChildrenRegistry().indexOfKey(elementKey);
            if (index >= 0) {
                return toAdapterPosition(index);
            }
        }
        return -1;
    }

    protected abstract RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType);

    protected abstract void bindHeader(RecyclerView.ViewHolder holder, int absolutePosition, List<Object> events);

    protected abstract long getHeaderItemId(int absolutePosition);

    protected abstract int getHeaderViewType(int absolutePosition);

    /**
     * The number of header positions that come before all items.
     */
    protected abstract int getHeaderCount();

    /**
     * Subtracts the headers, then walks the items, subtracting each size until the position falls
     * inside one. For example, with 2 headers and sizes 1, 4, 1, position 5 gives 3, then 2,
     * giving section 1 at offset 2.
     */
    private SectionPosition locate(int absolutePosition) {
        int itemPosition = absolutePosition - getHeaderCount();
        for (int index = 0; index < items.size(); index++) {
            SectionItem item = items.get(index);
            if (itemPosition < item.getSize()) {
                return new SectionPosition(index, itemPosition);
            }
            itemPosition -= item.getSize();
        }
        // Reached only when the position lies beyond the last item.
        throw new IndexOutOfBoundsException(
                "absolutePosition " + absolutePosition + " is larger then " + getItemCount()
        );
    }

    /**
     * The index of an item in the items list paired with an offset inside that item.
     */
    private static class SectionPosition {

        private final int sectionIndex;
        private final int offsetInSection;

        SectionPosition(int sectionIndex, int offsetInSection) {
            this.sectionIndex = sectionIndex;
            this.offsetInSection = offsetInSection;
        }

    }

}

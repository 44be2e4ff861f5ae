package w6;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import holders.QuestionViewHolder;

import x6.DateTimeViewHolder;
import x6.DateViewHolder;
import x6.EmptyViewHolder;
import x6.SpinnerViewHolder;
import x6.SummaryViewHolder;
import x6.SwitchViewHolder;
import x6.TextInputViewHolder;
import x6.TimeViewHolder;

/**
 * Makes the row of one form element type: the shared row layout, with the type's own layout
 * inflated into the row's container. The static create picks the factory for a section adapter
 * view type (the types the question items return); a type with no row here is rejected with
 * IllegalArgumentException, which the adapter takes as a header type.
 */
public abstract class ViewHolderFactory {

    private final int rowLayout;
    private final int containerId;
    private final int contentLayout;

    protected ViewHolderFactory(int rowLayout, int containerId, int contentLayout) {
        this.rowLayout = rowLayout;
        this.containerId = containerId;
        this.contentLayout = contentLayout;
    }

    /** Builds the holder over the inflated row (viewGroup); parent is the list the row goes in. */
    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup);

    public RecyclerView.ViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup row = (ViewGroup) inflater.inflate(rowLayout, parent, false);
        ViewGroup container = row.findViewById(containerId);
        inflater.inflate(contentLayout, container != null ? container : row, true);
        return createViewHolder(parent, row);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1000:
                return EmptyViewHolder.createFactory().create(parent);
            case 1001:
                return QuestionViewHolder.create(parent);
            case 2001:
                return TextInputViewHolder.createFactory().create(parent);
            case 2005:
                return DateViewHolder.createFactory().create(parent);
            case 2006:
                return TimeViewHolder.createFactory().create(parent);
            case 2007:
                return DateTimeViewHolder.createFactory().create(parent);
            case 2008:
                return SpinnerViewHolder.createFactory().create(parent);
            case 2009:
                return SwitchViewHolder.createFactory().create(parent);
            case 2010:
                return SummaryViewHolder.createFactory().create(parent);
            default:
                throw new IllegalArgumentException("No form row for view type " + viewType);
        }
    }
}

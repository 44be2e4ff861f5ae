/*
 * Binds the views of the recycler_list_with_header layout: a CoordinatorLayout root with a toolbar
 * include, a footer include, a ConstraintLayout, two text views and a RecyclerView. bind looks up
 * each child by id in order, wraps both includes in their own bindings, reuses the root as
 * containerLayout, and builds the object. The first id without a view is reported in a
 * NullPointerException.
 */
package app.databinding;

import com.allator.probuild.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListWithHeaderBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * A nested binding made from the included toolbar's root view; the views inside the include
     * are reached through it.
     */
    @NonNull
    public final IncludedToolbarBinding headerBinding;

    @NonNull
    public final CoordinatorLayout containerLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final IncludedFooterBinding footerBinding;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final RecyclerView itemList;

    private RecyclerListWithHeaderBinding(@NonNull CoordinatorLayout rootView,
            @NonNull IncludedToolbarBinding headerBinding,
            @NonNull CoordinatorLayout containerLayout, @NonNull ConstraintLayout contentLayout,
            @NonNull TextView titleText, @NonNull IncludedFooterBinding footerBinding,
            @NonNull TextView captionText, @NonNull RecyclerView itemList) {
        this.rootView = rootView;
        this.headerBinding = headerBinding;
        this.containerLayout = containerLayout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.footerBinding = footerBinding;
        this.captionText = captionText;
        this.itemList = itemList;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerListWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while not attaching lets the inflater derive layout params from parent.
        // With attachToParent true, parent must be non-null for the add below.
        View root = inflater.inflate(R.layout.recycler_list_with_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerListWithHeaderBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.included_toolbar;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            // Binding the include right after it is found means an exception from
            // IncludedToolbarBinding.bind ends this method before later ids are tried.
            IncludedToolbarBinding binding_headerBinding = IncludedToolbarBinding.bind(headerBinding);

            // The root is reused as containerLayout; a root of another type throws
            // ClassCastException here.
            CoordinatorLayout containerLayout = (CoordinatorLayout) rootView;

            id = R.id.content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // titleText is filled from the view with id recycler_list_subtitle_text; use that id
            // when finding this view in the layout.
            id = R.id.recycler_list_subtitle_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.footer_binding;
            View footerBinding = ViewBindings.findChildViewById(rootView, id);
            if (footerBinding == null) {
                break missingId;
            }
            IncludedFooterBinding binding_footerBinding = IncludedFooterBinding.bind(footerBinding);

            id = R.id.recycler_list_caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            return new RecyclerListWithHeaderBinding((CoordinatorLayout) rootView, binding_headerBinding,
                    containerLayout, contentLayout, titleText, binding_footerBinding, captionText,
                    itemList);
        }
        // Example: if footer_binding is absent, id holds it when the block is left, and
        // captionText and recycler_view are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

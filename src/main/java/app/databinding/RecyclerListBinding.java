/*
 * Binds the views of the recycler_list layout, whose CoordinatorLayout root contains a toolbar
 * include, a footer include, text views, a ConstraintLayout and a RecyclerView. bind looks up each
 * child by id in a fixed order, turns each include into its own nested binding, reuses the root as
 * containerLayout, and passes them all to the private constructor. The first absent id becomes a
 * NullPointerException that names it. inflate creates a new tree and calls bind on it.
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

public final class RecyclerListBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * One of two nested bindings for the includes. Each is built from the include's root view, so
     * the views inside an include are reached through these objects, not through fields of this
     * class.
     */
    @NonNull
    public final IncludedToolbarBinding headerBinding;

    @NonNull
    public final CoordinatorLayout containerLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final IncludedFooterBinding footerBinding;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final RecyclerView itemList;

    private RecyclerListBinding(@NonNull CoordinatorLayout rootView,
            @NonNull IncludedToolbarBinding headerBinding,
            @NonNull CoordinatorLayout containerLayout, @NonNull TextView titleText,
            @NonNull ConstraintLayout contentLayout, @NonNull TextView subtitleText,
            @NonNull IncludedFooterBinding footerBinding, @NonNull TextView captionText,
            @NonNull RecyclerView itemList) {
        this.rootView = rootView;
        this.headerBinding = headerBinding;
        this.containerLayout = containerLayout;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.subtitleText = subtitleText;
        this.footerBinding = footerBinding;
        this.captionText = captionText;
        this.itemList = itemList;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching supplies layout params from parent. The add
        // below runs only when attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(R.layout.recycler_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerListBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.included_toolbar;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            // The include is bound as soon as its root is found, so an exception from
            // IncludedToolbarBinding.bind propagates before any later id is checked.
            IncludedToolbarBinding binding_headerBinding = IncludedToolbarBinding.bind(headerBinding);

            // The root serves as containerLayout; the cast throws ClassCastException if the root
            // is not a CoordinatorLayout.
            CoordinatorLayout containerLayout = (CoordinatorLayout) rootView;

            id = R.id.title_text_secondary;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.recycler_list_subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.footer_binding;
            View footerBinding = ViewBindings.findChildViewById(rootView, id);
            if (footerBinding == null) {
                break missingId;
            }
            // The footer include is handled like the toolbar include: found under footer_binding,
            // then wrapped by IncludedFooterBinding.bind.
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

            return new RecyclerListBinding((CoordinatorLayout) rootView, binding_headerBinding,
                    containerLayout, titleText, contentLayout, subtitleText, binding_footerBinding,
                    captionText, itemList);
        }
        // Example: if only recycler_view is absent, all earlier lookups and both nested binds
        // succeed, id ends as R.id.recycler_view, and the NullPointerException message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

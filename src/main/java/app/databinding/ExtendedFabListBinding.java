/*
 * Builds one typed holder for a list screen's views. inflate creates the extended_fab_list tree
 * and passes its root to bind. bind finds each required child by resource ID, wraps the two
 * included layouts in their own binding classes, and hands everything to a private constructor.
 * Lookups run in a fixed order and stop at the first ID not found, which is named in a thrown
 * NullPointerException, so a returned binding always has every field set. The root
 * CoordinatorLayout is kept privately and returned by getRootView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.SectionedIndexLayout;

/**
 * View binding for a list screen with an extended floating action button.
 */
public final class ExtendedFabListBinding {
    @NonNull
    public final View emptyView;
    @NonNull
    public final ExtendedFloatingActionButton extendedFab;
    /**
     * Same object as rootView: bind casts the root once and stores it under both names, so this
     * public field is the root under a second name.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ProgressBarLayout progressLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SectionedIndexLayout sectionedIndexLayout;
    /**
     * A nested binding, not a view: bind finds the included layout's root by the app_bar_layout ID
     * and passes it to AppBarBinding.bind, and this field holds the result.
     */
    @NonNull
    public final AppBarBinding includedHeader;
    @NonNull
    public final ScrollDetailBinding2 includedFooter;
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Parameters come in a different order from the field declarations and from the lookups in
     * bind. rootView and coordinatorLayout share a type, so swapping them at the call would still
     * compile; keep the call and this signature aligned by position.
     */
    private ExtendedFabListBinding(@NonNull CoordinatorLayout rootView, @NonNull View emptyView,
            @NonNull ExtendedFloatingActionButton extendedFab, @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull ConstraintLayout constraintLayout, @NonNull EditText searchInput,
            @NonNull ImageView iconImage, @NonNull ProgressBarLayout progressLayout,
            @NonNull RecyclerView recyclerView, @NonNull SectionedIndexLayout sectionedIndexLayout,
            @NonNull AppBarBinding includedHeader, @NonNull ScrollDetailBinding2 includedFooter) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.extendedFab = extendedFab;
        this.coordinatorLayout = coordinatorLayout;
        this.constraintLayout = constraintLayout;
        this.searchInput = searchInput;
        this.iconImage = iconImage;
        this.progressLayout = progressLayout;
        this.recyclerView = recyclerView;
        this.sectionedIndexLayout = sectionedIndexLayout;
        this.includedHeader = includedHeader;
        this.includedFooter = includedFooter;
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return rootView;
    }

    /**
     * The parent is passed to the inflater with attachToRoot false, so the root gets layout
     * parameters built for that parent but is not added to it. Attaching is done explicitly below.
     */
    @NonNull
    public static ExtendedFabListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.extended_fab_list, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, and then needs a non-null parent because
            // addView is called on it. bind does not depend on attachment, since it searches only
            // the root's own subtree.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedFabListBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first so that a missing view can be named in the exception.
        int id;
        // Labelled block: each failed lookup breaks past the return to the throw below, with id
        // still holding the missing ID. For example, if extended_fab is absent, id equals
        // R.id.extended_fab and the later lookups never run.
        missingId: {
            id = R.id.app_bar_layout;
            View includedHeader = ViewBindings.findChildViewById(rootView, id);
            if (includedHeader == null) {
                break missingId;
            }
            // Because the include is bound here, any exception from AppBarBinding.bind propagates
            // out of this method before the rest of the screen is checked.
            AppBarBinding binding_includedHeader = AppBarBinding.bind(includedHeader);

            // The root is cast rather than looked up, because findChildViewById searches only the
            // root's children. A root that is not a CoordinatorLayout throws ClassCastException
            // here, after the header has already been bound.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.included_footer;
            View includedFooter = ViewBindings.findChildViewById(rootView, id);
            if (includedFooter == null) {
                break missingId;
            }
            ScrollDetailBinding2 binding_includedFooter = ScrollDetailBinding2.bind(includedFooter);

            id = R.id.extended_fab;
            ExtendedFloatingActionButton extendedFab = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (extendedFab == null) {
                break missingId;
            }

            // Typed only as View, so any view class carrying this ID satisfies the lookup.
            id = R.id.empty_view;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.constraint_layout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.progress_layout;
            ProgressBarLayout progressLayout = (ProgressBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.icon_image;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.search_input;
            EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.sectioned_index_layout;
            SectionedIndexLayout sectionedIndexLayout = (SectionedIndexLayout) ViewBindings.findChildViewById(rootView, id);
            if (sectionedIndexLayout == null) {
                break missingId;
            }

            // Argument order must match the constructor, not the lookup order above. The root goes
            // in twice, as rootView and as coordinatorLayout.
            return new ExtendedFabListBinding((CoordinatorLayout) rootView, emptyView, extendedFab,
                    coordinatorLayout, constraintLayout, searchInput, iconImage, progressLayout,
                    recyclerView, sectionedIndexLayout, binding_includedHeader, binding_includedFooter);
        }
        // This line is reached only through a break, so id is always an ID that was looked up and
        // found absent. It is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the progress_list2 layout, whose CoordinatorLayout root holds an included layout and a
 * ProgressBarLayout. bind wraps the include found under included_toolbar in an
 * IncludedProgressBinding, reuses the root as containerLayout, and looks up the progress layout.
 * It throws a NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ProgressListBinding2 {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final IncludedProgressBinding headerBinding;

    @NonNull
    public final CoordinatorLayout containerLayout;

    @NonNull
    public final ProgressBarLayout progressLayout;

    private ProgressListBinding2(@NonNull CoordinatorLayout rootView,
            @NonNull IncludedProgressBinding headerBinding,
            @NonNull CoordinatorLayout containerLayout,
            @NonNull ProgressBarLayout progressLayout) {
        this.rootView = rootView;
        this.headerBinding = headerBinding;
        this.containerLayout = containerLayout;
        this.progressLayout = progressLayout;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressListBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but no attach gives the root layout params from parent. The manual
        // add needs parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.progress_list2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressListBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.included_toolbar;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            // The include's root is bound as its own binding before the progress layout is
            // checked, so a failure inside IncludedProgressBinding.bind surfaces first.
            IncludedProgressBinding binding_headerBinding = IncludedProgressBinding.bind(headerBinding);

            CoordinatorLayout containerLayout = (CoordinatorLayout) rootView;

            id = R.id.progress_list2_progress_layout;
            ProgressBarLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            return new ProgressListBinding2((CoordinatorLayout) rootView, binding_headerBinding,
                    containerLayout, progressLayout);
        }
        // Example: with the include present but progress_list2_progress_layout absent, id still
        // holds that second id when the block is left, and its resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

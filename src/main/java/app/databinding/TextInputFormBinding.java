/*
 * Gives typed access to the views of the text_input_form layout. Its CoordinatorLayout root holds
 * an included header, text views, buttons, a ProgressBar, two ProgressBarLayouts, a
 * NestedScrollView, a TextInputEditText and a TextInputValidatorLayout. inflate creates the tree
 * and passes it to bind. bind looks up each required child by id in a fixed order, wraps the
 * header include in an IncludedHeaderBinding, reuses the root as containerLayout, and hands them
 * all to the private constructor. The first id with no matching view ends the search and is
 * reported by resource name in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public final class TextInputFormBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final IncludedHeaderBinding headerBinding;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final CoordinatorLayout containerLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final ProgressBarLayout progressLayout;

    @NonNull
    public final NestedScrollView scrollContent;

    @NonNull
    public final TextInputEditText inputEditText;

    @NonNull
    public final TextInputValidatorLayout inputLayout;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final ProgressBarLayout footerLayout;

    /**
     * Parameter order matches the single call in bind. Several parameters share a type (three
     * TextViews, two Buttons, two ProgressBarLayouts), so a swap still compiles. Keep both lists
     * aligned when adding a view.
     */
    private TextInputFormBinding(@NonNull CoordinatorLayout rootView,
            @NonNull IncludedHeaderBinding headerBinding,
            @NonNull ConstraintLayout contentLayout, @NonNull CoordinatorLayout containerLayout,
            @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull TextView captionText, @NonNull ProgressBar loadingBar,
            @NonNull Button submitButton, @NonNull ProgressBarLayout progressLayout,
            @NonNull NestedScrollView scrollContent, @NonNull TextInputEditText inputEditText,
            @NonNull TextInputValidatorLayout inputLayout, @NonNull Button cancelButton,
            @NonNull ProgressBarLayout footerLayout) {
        this.rootView = rootView;
        this.headerBinding = headerBinding;
        this.contentLayout = contentLayout;
        this.containerLayout = containerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.loadingBar = loadingBar;
        this.submitButton = submitButton;
        this.progressLayout = progressLayout;
        this.scrollContent = scrollContent;
        this.inputEditText = inputEditText;
        this.inputLayout = inputLayout;
        this.cancelButton = cancelButton;
        this.footerLayout = footerLayout;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextInputFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching supplies layout params from parent. The add
        // runs only on request and then needs a non-null parent.
        View root = inflater.inflate(R.layout.text_input_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextInputFormBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.included_header;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            // The header include is bound first, so an exception from IncludedHeaderBinding.bind
            // propagates before any other id is checked.
            IncludedHeaderBinding binding_headerBinding = IncludedHeaderBinding.bind(headerBinding);

            // contentLayout is filled from the view with id detail_layout; search the layout for
            // that id when tracing this field.
            id = R.id.detail_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The root serves as containerLayout. The cast throws ClassCastException for a root
            // that is not a CoordinatorLayout, after the header and detail_layout lookups have
            // succeeded.
            CoordinatorLayout containerLayout = (CoordinatorLayout) rootView;

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.text_input_form_subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.text_input_form_caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.loading_bar;
            ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingBar == null) {
                break missingId;
            }

            // submitButton comes from the id form_action_button, while cancelButton further down
            // comes from cancel_button.
            id = R.id.form_action_button;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.progress_layout;
            ProgressBarLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = R.id.scroll_content;
            NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
            if (scrollContent == null) {
                break missingId;
            }

            // The TextInputEditText and the TextInputValidatorLayout are looked up as two
            // independent children; neither is reached through the other.
            id = R.id.input_edit_text;
            TextInputEditText inputEditText = ViewBindings.findChildViewById(rootView, id);
            if (inputEditText == null) {
                break missingId;
            }

            id = R.id.input_layout;
            TextInputValidatorLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.text_input_form_footer_layout;
            ProgressBarLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // Argument order must match the constructor exactly; the root goes in both as rootView
            // and as containerLayout.
            return new TextInputFormBinding((CoordinatorLayout) rootView, binding_headerBinding,
                    contentLayout, containerLayout, titleText, subtitleText, captionText, loadingBar,
                    submitButton, progressLayout, scrollContent, inputEditText, inputLayout,
                    cancelButton, footerLayout);
        }
        // Example: if input_layout is missing, the lookups through input_edit_text succeed and id
        // holds R.id.input_layout. cancel_button and the footer layout are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Gives typed access to the views of the progress_form2 layout, whose root is a CoordinatorLayout.
 * inflate creates the tree and hands the root to bind. bind finds each required child by id in a
 * fixed order, wraps the included header's root in an IncludedHeaderBinding, and passes everything
 * to the private constructor. The first absent id ends the search and is reported by resource name
 * in a NullPointerException, so callers get either a binding with every field set or an exception.
 * bind is static and keeps nothing between calls, so each call runs all lookups again.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ProgressFormBinding2 {
    /**
     * Same object as containerLayout; bind casts the root view into both.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final Button actionButton;

    /**
     * A nested binding object rather than a view, built by IncludedHeaderBinding.bind from the
     * root view of the included header.
     */
    @NonNull
    public final IncludedHeaderBinding headerBinding;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final View dividerView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final CardView summaryCard;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ConstraintLayout detailLayout;

    @NonNull
    public final CoordinatorLayout containerLayout;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final View spacerView;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final ProgressBarLayout progressLayout;

    @NonNull
    public final NestedScrollView scrollContent;

    @NonNull
    public final Barrier endBarrier;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final TextView footerText;

    /**
     * Parameter order matches the single call in bind. Many parameters share a type (several
     * TextViews, Buttons and ConstraintLayouts), so swapping two of them still compiles. Keep both
     * lists in step when adding a view.
     */
    private ProgressFormBinding2(@NonNull CoordinatorLayout rootView, @NonNull Button actionButton,
            @NonNull IncludedHeaderBinding headerBinding, @NonNull ConstraintLayout contentLayout,
            @NonNull View dividerView, @NonNull ImageView iconImage, @NonNull CardView summaryCard,
            @NonNull TextView titleText, @NonNull ConstraintLayout detailLayout,
            @NonNull CoordinatorLayout containerLayout, @NonNull Button secondaryButton,
            @NonNull TextView subtitleText, @NonNull TextView valueText, @NonNull ProgressBar loadingBar,
            @NonNull View spacerView, @NonNull Button cancelButton, @NonNull ProgressBarLayout progressLayout,
            @NonNull NestedScrollView scrollContent, @NonNull Barrier endBarrier,
            @NonNull TextView labelText, @NonNull TextView captionText, @NonNull TextView footerText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.headerBinding = headerBinding;
        this.contentLayout = contentLayout;
        this.dividerView = dividerView;
        this.iconImage = iconImage;
        this.summaryCard = summaryCard;
        this.titleText = titleText;
        this.detailLayout = detailLayout;
        this.containerLayout = containerLayout;
        this.secondaryButton = secondaryButton;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.loadingBar = loadingBar;
        this.spacerView = spacerView;
        this.cancelButton = cancelButton;
        this.progressLayout = progressLayout;
        this.scrollContent = scrollContent;
        this.endBarrier = endBarrier;
        this.labelText = labelText;
        this.captionText = captionText;
        this.footerText = footerText;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressFormBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but without attaching gives the root layout params from parent;
        // the add below happens only on request. With attachToParent true, parent must be
        // non-null.
        View root = inflater.inflate(R.layout.progress_form2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressFormBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // The include is found by its own id in this layout and then bound as a separate
            // binding. Any exception from IncludedHeaderBinding.bind leaves this method before the
            // later ids are checked.
            id = R.id.included_header;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            IncludedHeaderBinding binding_headerBinding = IncludedHeaderBinding.bind(headerBinding);

            id = R.id.progress_form2_content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.progress_form2_divider_view;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.progress_form2_icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.summary_card;
            CardView summaryCard = ViewBindings.findChildViewById(rootView, id);
            if (summaryCard == null) {
                break missingId;
            }

            id = R.id.progress_form2_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.detail_layout;
            ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailLayout == null) {
                break missingId;
            }

            // The root is reused as containerLayout instead of being looked up. The cast throws
            // ClassCastException for a root that is not a CoordinatorLayout, after the first eight
            // lookups have succeeded.
            CoordinatorLayout containerLayout = (CoordinatorLayout) rootView;

            id = R.id.secondary_button;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.progress_form2_subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.progress_form2_value_text;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.loading_bar;
            ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingBar == null) {
                break missingId;
            }

            id = R.id.spacer_view;
            View spacerView = ViewBindings.findChildViewById(rootView, id);
            if (spacerView == null) {
                break missingId;
            }

            // This lookup fills cancelButton from the view with id form_action_button; use that id
            // when tracing the view in the layout.
            id = R.id.form_action_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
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

            // A Barrier is a ConstraintLayout helper view, yet it is found and required like any
            // other child, so it too must be present in the layout.
            id = R.id.end_barrier;
            Barrier endBarrier = ViewBindings.findChildViewById(rootView, id);
            if (endBarrier == null) {
                break missingId;
            }

            id = R.id.progress_form2_label_text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.progress_form2_caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.progress_form2_footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Argument order must match the constructor exactly. The root goes in twice: as
            // rootView and again through containerLayout.
            return new ProgressFormBinding2((CoordinatorLayout) rootView, actionButton,
                    binding_headerBinding, contentLayout, dividerView, iconImage, summaryCard,
                    titleText, detailLayout, containerLayout, secondaryButton, subtitleText, valueText,
                    loadingBar, spacerView, cancelButton, progressLayout, scrollContent, endBarrier,
                    labelText, captionText, footerText);
        }
        // Example: if every view up to loading_bar is found but spacer_view is absent, id holds
        // R.id.spacer_view and the message ends with its resource name. Later ids such as
        // form_action_button are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

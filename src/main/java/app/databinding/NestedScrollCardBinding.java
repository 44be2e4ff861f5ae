/*
 * Gives typed access to the views of a card layout rooted at a NestedScrollView. inflate builds
 * nested_scroll_card and passes its root to bind. bind finds the content layout, icon, two texts,
 * constraint layout, two buttons and a divider by ID. The first ID not found ends the search and
 * is named in a NullPointerException; otherwise a private constructor stores every view in final
 * fields. The root is cast rather than looked up and appears both as rootView and as the public
 * scrollView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.allator.probuild.R;

/**
 * View binding for a layout rooted at a nested scroll view.
 */
public final class NestedScrollCardBinding {
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final Button secondaryButton;
    /**
     * Typed as plain View, so the lookup accepts any view class carrying the divider ID.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Parameter order differs from both the field list and the lookup order. primaryButton and
     * secondaryButton share a type, as do titleText and subtitleText, so swapping either pair at
     * the call still compiles but exchanges the views.
     */
    private NestedScrollCardBinding(@NonNull NestedScrollView rootView,
            @NonNull Button primaryButton, @NonNull Button secondaryButton, @NonNull View divider,
            @NonNull ConstraintLayout constraintLayout, @NonNull LinearLayout contentLayout,
            @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull NestedScrollView scrollView) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.divider = divider;
        this.constraintLayout = constraintLayout;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.scrollView = scrollView;
    }

    @NonNull
    public NestedScrollView getRootView() {
        return rootView;
    }

    @NonNull
    public static NestedScrollCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters, while attachToRoot false stops the inflater from
        // adding the view. addView below adds it only when asked, and then needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.nested_scroll_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NestedScrollCardBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first so that a missing view can be named in the exception.
        int id;
        // A null lookup breaks past the return to the throw, with id holding that lookup's ID. For
        // example, without button_primary, the divider and button_secondary are never searched.
        missingId: {
            // Several IDs differ from their field names: contentLayout comes from
            // card_content_layout, iconImage from card_icon, and the buttons from button_primary
            // and button_secondary.
            id = R.id.card_content_layout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.card_icon;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.card_constraint_layout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.button_primary;
            Button primaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.button_secondary;
            Button secondaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            // Cast only after all lookups succeed, so a root of the wrong type throws
            // ClassCastException only once every child is found. findChildViewById never matches
            // the root itself, which is why the root is not looked up.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            return new NestedScrollCardBinding((NestedScrollView) rootView, primaryButton,
                    secondaryButton, divider, constraintLayout, contentLayout, iconImage,
                    titleText, subtitleText, scrollView);
        }
        // Reached only through a break; the resource name of the failed ID goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

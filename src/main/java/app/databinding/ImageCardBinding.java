/*
 * Binds the views of the image_card layout, whose root is a ConstraintLayout, to final fields.
 * inflate creates the tree and passes it to bind, which looks up three children by id in turn,
 * reuses the root as containerLayout, and throws a NullPointerException naming the first absent
 * id.
 */
package app.databinding;

import com.allator.probuild.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class ImageCardBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View dividerView;

    @NonNull
    public final ConstraintLayout containerLayout;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final View footerView;

    private ImageCardBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView,
            @NonNull ConstraintLayout containerLayout, @NonNull ImageView iconImage,
            @NonNull View footerView) {
        this.rootView = rootView;
        this.dividerView = dividerView;
        this.containerLayout = containerLayout;
        this.iconImage = iconImage;
        this.footerView = footerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching supplies layout params from parent. Attaching
        // is done separately and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.image_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageCardBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.image_card_divider_view;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // The root doubles as containerLayout, so this field and getRoot return the same view.
            // A root that is not a ConstraintLayout throws ClassCastException here, after the
            // divider was found.
            ConstraintLayout containerLayout = (ConstraintLayout) rootView;

            id = R.id.image_card_icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.footer_view;
            View footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            return new ImageCardBinding((ConstraintLayout) rootView, dividerView, containerLayout,
                    iconImage, footerView);
        }
        // Example: if only footer_view is missing, the divider and icon lookups succeed, id ends
        // as R.id.footer_view, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

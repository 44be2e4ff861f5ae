/*
 * Gives single_image's FrameLayout root and its one ImageView as fields. inflate inflates without
 * attaching, adds the root to the parent when asked, then calls bind. With only one required view,
 * bind checks it directly instead of using a labelled break block.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a layout whose root is a FrameLayout holding a single image.
 */
public final class SingleImageBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView image;

    private SingleImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SingleImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that bind receives the FrameLayout root itself.
        View root = inflater.inflate(R.layout.single_image, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleImageBinding bind(@NonNull View rootView) {
        int id = R.id.single_image_image;
        ImageView image = ViewBindings.findChildViewById(rootView, id);
        if (image == null) {
            // The resource name of single_image_image goes into the message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a FrameLayout for this cast.
        return new SingleImageBinding((FrameLayout) rootView, image);
    }
}

/*
 * Wraps a layout whose root is itself the only bound view. inflate creates frame_layout, and bind
 * casts the root to FrameLayout and stores it as both rootView and frameLayout. There are no child
 * lookups, so bind fails only on a null root or one that is not a FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allator.probuild.R;

/**
 * View binding for a layout consisting of a single frame layout.
 */
public final class FrameLayoutBinding {
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    private final FrameLayout rootView;

    private FrameLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static FrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.frame_layout, parent, false);
        if (attachToParent) {
            // Runs only with attachToParent true, and then needs a non-null parent for addView.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameLayoutBinding bind(@NonNull View rootView) {
        // Explicit because casting null succeeds in Java: without this check, a null root would
        // produce a binding whose fields are both null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        FrameLayout frameLayout = (FrameLayout) rootView;

        return new FrameLayoutBinding((FrameLayout) rootView, frameLayout);
    }
}

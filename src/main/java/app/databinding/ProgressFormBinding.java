/*
 * Binds a form whose root is a ProgressBarLayout. inflate creates progress_form, and bind looks up
 * a content layout, three pairs of input and validator layout, a nested scroll view and a switch
 * by ID, then passes them to a private constructor. Lookups run in order and stop at the first
 * missing ID, which is named in a thrown NullPointerException, so a returned binding has every
 * field set. The root is cast, not searched for, and is held both as the private rootView and as
 * the public progressLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

/**
 * View binding for a form rooted at a progress bar layout.
 */
public final class ProgressFormBinding {
    @NonNull
    public final LinearLayout contentLayout;
    /**
     * Each input pairs with a TextInputValidatorLayout found by its own ID; nothing in this class
     * links an input to its layout except the names.
     */
    @NonNull
    public final TextInputEditText firstInput;
    @NonNull
    public final TextInputValidatorLayout firstLayout;
    @NonNull
    public final TextInputEditText thirdInput;
    @NonNull
    public final TextInputValidatorLayout thirdLayout;
    @NonNull
    public final TextInputEditText secondInput;
    @NonNull
    public final TextInputValidatorLayout secondLayout;
    /**
     * Same object as rootView, the cast root, and not a separately found child.
     */
    @NonNull
    public final ProgressBarLayout progressLayout;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final SwitchCompat toggleSwitch;
    @NonNull
    private final ProgressBarLayout rootView;

    /**
     * Three TextInputEditText and three TextInputValidatorLayout parameters share types, so the
     * call in bind must pass them in exactly this order. First, second and third are matched by
     * position only.
     */
    private ProgressFormBinding(@NonNull ProgressBarLayout rootView,
            @NonNull LinearLayout contentLayout, @NonNull TextInputEditText firstInput,
            @NonNull TextInputValidatorLayout firstLayout, @NonNull TextInputEditText secondInput,
            @NonNull TextInputValidatorLayout secondLayout, @NonNull ProgressBarLayout progressLayout,
            @NonNull TextInputEditText thirdInput, @NonNull TextInputValidatorLayout thirdLayout,
            @NonNull NestedScrollView scrollView, @NonNull SwitchCompat toggleSwitch) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.firstInput = firstInput;
        this.firstLayout = firstLayout;
        this.secondInput = secondInput;
        this.secondLayout = secondLayout;
        this.progressLayout = progressLayout;
        this.thirdInput = thirdInput;
        this.thirdLayout = thirdLayout;
        this.scrollView = scrollView;
        this.toggleSwitch = toggleSwitch;
    }

    @NonNull
    public ProgressBarLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ProgressFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false gives the root layout parameters for that
        // parent without adding it. When attachToParent is true, the parent must be non-null for
        // addView.
        View root = inflater.inflate(R.layout.progress_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressFormBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first so that a missing view can be named in the exception.
        int id;
        // A failed lookup breaks to the throw with id still set to that lookup's ID. For example,
        // if second_layout is missing, id is R.id.second_layout, and the root cast and the later
        // lookups never run.
        missingId: {
            id = R.id.content_layout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.first_input;
            TextInputEditText firstInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (firstInput == null) {
                break missingId;
            }

            id = R.id.first_layout;
            TextInputValidatorLayout firstLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            id = R.id.second_input;
            TextInputEditText secondInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (secondInput == null) {
                break missingId;
            }

            id = R.id.second_layout;
            TextInputValidatorLayout secondLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            // The cast sits between lookups rather than first. A root of another type throws
            // ClassCastException only after the first five lookups pass, and a missing third_input
            // is reported only once this cast succeeds.
            ProgressBarLayout progressLayout = (ProgressBarLayout) rootView;

            id = R.id.third_input;
            TextInputEditText thirdInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (thirdInput == null) {
                break missingId;
            }

            id = R.id.third_layout;
            TextInputValidatorLayout thirdLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (thirdLayout == null) {
                break missingId;
            }

            id = R.id.scroll_view;
            NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.toggle_switch;
            SwitchCompat toggleSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (toggleSwitch == null) {
                break missingId;
            }

            // Arguments follow the constructor's order; the root and progressLayout are the same
            // object.
            return new ProgressFormBinding((ProgressBarLayout) rootView, contentLayout, firstInput,
                    firstLayout, secondInput, secondLayout, progressLayout, thirdInput,
                    thirdLayout, scrollView, toggleSwitch);
        }
        // The message is built from the resource name of the ID that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Resolves a form screen's views into one object. inflate creates the form_layout tree and
 * delegates to bind. bind looks up each required view by ID, binds the included toolbar through
 * IncludedToolbarBinding, and passes everything to a private constructor. Lookups run in a fixed
 * order and stop at the first missing ID, which is named in a NullPointerException, so a partly
 * populated binding is never returned. The root CoordinatorLayout is both the private rootView
 * returned by getRootView and the public coordinatorLayout field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

/**
 * View binding for a form layout.
 */
public final class FormLayoutBinding {
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button confirmButton;
    /**
     * Same object as rootView; bind casts the root once and stores it under both names.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final EditText emailInput;
    /**
     * Each text field is an input plus its enclosing layout, each found by its own ID. The email,
     * phone and notes layouts are TextInputValidatorLayout, while nameLayout is a plain
     * TextInputLayout.
     */
    @NonNull
    public final TextInputValidatorLayout emailLayout;
    @NonNull
    public final EditText nameInput;
    @NonNull
    public final TextInputLayout nameLayout;
    @NonNull
    public final EditText notesInput;
    @NonNull
    public final TextInputValidatorLayout notesLayout;
    @NonNull
    public final EditText phoneInput;
    @NonNull
    public final TextInputValidatorLayout phoneLayout;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final SwitchCompat switchCompat;
    /**
     * Holds the nested binding for the included toolbar. Its root is found by the app_bar_layout
     * ID, not by a toolbar-specific one.
     */
    @NonNull
    public final IncludedToolbarBinding includedToolbar;
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Parameters follow the order of the call in bind, not the field list. Two Buttons and four
     * EditTexts share types, so swapping confirmButton and cancelButton, or any two inputs,
     * compiles silently and binds the wrong views. Keep the call and this signature aligned by
     * position.
     */
    private FormLayoutBinding(@NonNull CoordinatorLayout rootView,
            @NonNull IncludedToolbarBinding includedToolbar, @NonNull LinearLayout contentLayout,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull Button confirmButton,
            @NonNull EditText nameInput, @NonNull TextInputLayout nameLayout,
            @NonNull EditText emailInput, @NonNull TextInputValidatorLayout emailLayout,
            @NonNull ConstraintLayout constraintLayout, @NonNull ScrollView scrollView,
            @NonNull Button cancelButton, @NonNull SwitchCompat switchCompat,
            @NonNull EditText phoneInput, @NonNull TextInputValidatorLayout phoneLayout,
            @NonNull EditText notesInput, @NonNull TextInputValidatorLayout notesLayout) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.coordinatorLayout = coordinatorLayout;
        this.constraintLayout = constraintLayout;
        this.contentLayout = contentLayout;
        this.emailInput = emailInput;
        this.emailLayout = emailLayout;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.notesInput = notesInput;
        this.notesLayout = notesLayout;
        this.phoneInput = phoneInput;
        this.phoneLayout = phoneLayout;
        this.scrollView = scrollView;
        this.switchCompat = switchCompat;
        this.includedToolbar = includedToolbar;
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return rootView;
    }

    /**
     * Form with no parent: the root is inflated without parent layout parameters and is not
     * attached, so the caller must place it.
     */
    @NonNull
    public static FormLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent while attachToRoot is false lets the inflater build layout parameters
        // for that parent without adding the view. Attachment is then controlled by the explicit
        // addView below.
        View root = inflater.inflate(R.layout.form_layout, parent, false);
        if (attachToParent) {
            // Reached only with attachToParent true; a null parent here throws
            // NullPointerException, so that combination needs a real parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FormLayoutBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first so that a missing view can be named in the exception.
        int id;
        // Every failed lookup breaks out of this block, skipping the return and falling to the
        // throw with id still naming the missing view. For example, a layout lacking phone_input
        // stops right after switch_compat is found, and phone_layout, notes_input and notes_layout
        // are never looked up.
        missingId: {
            id = R.id.app_bar_layout;
            View includedToolbar = ViewBindings.findChildViewById(rootView, id);
            if (includedToolbar == null) {
                break missingId;
            }
            // The include is bound before the form's own views, so any exception from
            // IncludedToolbarBinding.bind propagates out of this method before those views are
            // checked.
            IncludedToolbarBinding binding_includedToolbar = IncludedToolbarBinding.bind(includedToolbar);

            id = R.id.content_layout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The root is cast, not looked up, because findChildViewById searches only the root's
            // children. A root of another type throws ClassCastException at this point, after the
            // toolbar and content layout are found.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.confirm_button;
            Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.name_input;
            EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = R.id.name_layout;
            TextInputLayout nameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (nameLayout == null) {
                break missingId;
            }

            id = R.id.email_input;
            EditText emailInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.email_layout;
            TextInputValidatorLayout emailLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.constraint_layout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.scroll_view;
            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.switch_compat;
            SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (switchCompat == null) {
                break missingId;
            }

            id = R.id.phone_input;
            EditText phoneInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = R.id.phone_layout;
            TextInputValidatorLayout phoneLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (phoneLayout == null) {
                break missingId;
            }

            id = R.id.notes_input;
            EditText notesInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (notesInput == null) {
                break missingId;
            }

            id = R.id.notes_layout;
            TextInputValidatorLayout notesLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (notesLayout == null) {
                break missingId;
            }

            // The argument order matches the constructor signature, which differs from the lookup
            // order. A lookup added above must be threaded through this call, the signature and a
            // field.
            return new FormLayoutBinding((CoordinatorLayout) rootView, binding_includedToolbar,
                    contentLayout, coordinatorLayout, confirmButton, nameInput, nameLayout,
                    emailInput, emailLayout, constraintLayout, scrollView, cancelButton,
                    switchCompat, phoneInput, phoneLayout, notesInput, notesLayout);
        }
        // id was set just before the lookup that failed, so its resource name identifies the first
        // view not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

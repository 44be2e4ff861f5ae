/*
 * Binds the signature_form layout. bind finds the toolbar include and wraps it with
 * IncludedToolbarBinding, then looks up a clear button, a LinearLayout and a SignaturePad by id.
 * It throws a NullPointerException naming the first missing one. The CoordinatorLayout root has no
 * field besides the one getRoot returns.
 */
package app.databinding;

import com.allator.probuild.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.github.gcacace.signaturepad.views.SignaturePad;

public final class SignatureFormBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final IncludedToolbarBinding headerBinding;

    @NonNull
    public final Button clearButton;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final SignaturePad signaturePad;

    private SignatureFormBinding(@NonNull CoordinatorLayout rootView,
            @NonNull IncludedToolbarBinding headerBinding, @NonNull Button clearButton,
            @NonNull LinearLayout contentLayout, @NonNull SignaturePad signaturePad) {
        this.rootView = rootView;
        this.headerBinding = headerBinding;
        this.clearButton = clearButton;
        this.contentLayout = contentLayout;
        this.signaturePad = signaturePad;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SignatureFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but without attaching gives the root layout params from parent.
        // When attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.signature_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SignatureFormBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.included_toolbar;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            // The include is bound as soon as it is found, so an exception from
            // IncludedToolbarBinding.bind surfaces before the button, layout and pad are checked.
            IncludedToolbarBinding binding_headerBinding = IncludedToolbarBinding.bind(headerBinding);

            id = R.id.clear_button;
            Button clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.signature_pad;
            SignaturePad signaturePad = ViewBindings.findChildViewById(rootView, id);
            if (signaturePad == null) {
                break missingId;
            }

            // The root is cast only here, after every lookup has succeeded, so a root of another
            // type passes all id checks and then throws ClassCastException.
            return new SignatureFormBinding((CoordinatorLayout) rootView, binding_headerBinding,
                    clearButton, contentLayout, signaturePad);
        }
        // Example: if only signature_pad is missing, id holds R.id.signature_pad and its resource
        // name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

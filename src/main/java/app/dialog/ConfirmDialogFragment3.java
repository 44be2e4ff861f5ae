/*
 * Asks whether to discard unsaved changes. Discard looks up a listener at click time and calls
 * onAccepted, while Cancel only dismisses the dialog. Because the lookup happens on each click, it
 * follows the current target fragment or host context.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

/**
 * Confirmation before discarding unsaved edits (named by the item, contract and document editors,
 * not in the tree; written like ClearConfirmDialogFragment). Only Discard notifies the listener.
 */
public class ConfirmDialogFragment3 extends DialogFragment {

    public interface ConfirmListener {
        void onAccepted();
    }

    /**
     * A target fragment that implements ConfirmListener takes precedence over the context. With
     * neither, the click does nothing beyond closing the dialog.
     */
    private ConfirmListener getListener() {
        if (getTargetFragment() instanceof ConfirmListener) {
            return (ConfirmListener) getTargetFragment();
        } else if (getContext() instanceof ConfirmListener) {
            return (ConfirmListener) getContext();
        } else {
            return null;
        }
    }

    /**
     * The dialog and which parameters go unused; they only let this method serve as a
     * DialogInterface.OnClickListener.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        ConfirmListener listener = getListener();
        if (listener != null) {
            listener.onAccepted();
        }
    }

    public static ConfirmDialogFragment3 newInstance() {
        ConfirmDialogFragment3 fragment = new ConfirmDialogFragment3();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireContext throws IllegalStateException if the dialog is built while the fragment is
        // not attached.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.go_back)
                .setMessage(R.string.confirm_discard_changes_message)
                .setPositiveButton(R.string.discard, this::onPositiveClick)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

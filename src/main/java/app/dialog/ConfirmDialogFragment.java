/*
 * Shows a two-button alert dialog that asks the user to confirm logging out, then passes the
 * choice to a ConfirmListener. The listener is looked up again on every click instead of being
 * stored. A target fragment that implements the interface gets the call first, then the host
 * context. If neither implements it, a click only dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

public class ConfirmDialogFragment extends DialogFragment
{
    // Receives the user's choice from the dialog
    public interface ConfirmListener
    {
        void onConfirm();
        void onCancel();
    }

    // Prefers the target fragment, then the host context
    private ConfirmListener getListener()
    {
        // The target fragment is checked first, so a calling fragment takes priority over an
        // activity that also implements ConfirmListener.
        if (getTargetFragment() instanceof ConfirmListener) {
            return (ConfirmListener) getTargetFragment();
        } else if (getContext() instanceof ConfirmListener) {
            return (ConfirmListener) getContext();
        } else {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext means the fragment must be attached when the dialog is built; the title
        // and message are fixed resources.
        return new AlertDialog.Builder(requireContext())
            .setTitle(R.string.log_out)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(R.string.ok, this::onPositiveClick)
            .setNegativeButton(R.string.cancel, this::onNegativeClick)
            .create();
    }

    /**
     * Resolving the listener at click time means no listener reference is held across the
     * fragment's lifetime.
     */
    private void onNegativeClick (DialogInterface dialogInterface, int which) {
        ConfirmListener listener = getListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onPositiveClick(DialogInterface dialogInterface, int which) {
        ConfirmListener listener = getListener();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * The bundle is empty, but setting it means getArguments returns a bundle and never null.
     */
    public static ConfirmDialogFragment newInstance() {
        Bundle args = new Bundle();
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

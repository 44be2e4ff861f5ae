/*
 * Shows a confirmation dialog with Clear and Cancel buttons and reports acceptance to a listener.
 * The listener is looked up only when Clear is tapped, first on the target fragment and then on
 * the hosting context. Cancel just closes the dialog and sends no callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.app.R;

public class ClearConfirmDialogFragment extends DialogFragment {

    public interface ConfirmListener {
        void onAccepted();
    }

    /**
     * The receiver is found at click time rather than cached, so a recreated host is still
     * reached. Returns null when neither the target fragment nor the context implements
     * ConfirmListener.
     */
    private ConfirmListener getListener() {
        if (getTargetFragment() instanceof ConfirmListener) {
            return (ConfirmListener) getTargetFragment();
        }
        else if (getContext() instanceof ConfirmListener) {
            return (ConfirmListener) getContext();
        }
        else {
            return null;
        }
    }

    /**
     * If no listener is found, tapping Clear only closes the dialog.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        ConfirmListener listener = getListener();

        if (listener != null) {
            listener.onAccepted();
        }
    }

    /**
     * Sets an empty arguments bundle, because the dialog takes no parameters.
     */
    public static ClearConfirmDialogFragment newInstance() {
        ClearConfirmDialogFragment fragment = new ClearConfirmDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.confirm_clear_time_off)
                .setMessage(R.string.confirm_clear_time_off_message)
                .setPositiveButton(R.string.clear, this::onPositiveClick)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

/*
 * Shows a confirm/cancel dialog whose title and message are string resource ids passed as
 * arguments. On confirmation it hands those same ids back to a listener. The ids are read into
 * fields in onCreate, used by onCreateDialog, and reported by onPositiveClick, so one listener can
 * tell which confirmation was accepted. The listener is looked up on the target fragment, then on
 * the hosting context.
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
import com.allator.probuild.app.util.FragmentUtils;

public class TitleMessageDialogFragment extends DialogFragment {

    public interface ConfirmationListener {
        void onConfirmed(int titleId, int messageId);
    }

    private int titleId;
    private int messageId;

    /**
     * Returns null when neither the target fragment nor the context implements
     * ConfirmationListener.
     */
    private ConfirmationListener getListener() {
        if (getTargetFragment() instanceof ConfirmationListener) {
            return (ConfirmationListener) getTargetFragment();
        }
        else if (getContext() instanceof ConfirmationListener) {
            return (ConfirmationListener) getContext();
        }
        else {
            return null;
        }
    }

    /**
     * The ids are passed back so one listener serving several such dialogs can branch:
     * newInstance(A, B) ends in onConfirmed(A, B).
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        ConfirmationListener listener = getListener();
        if (listener != null) {
            listener.onConfirmed(titleId, messageId);
        }
    }

    public static TitleMessageDialogFragment newInstance(int titleId, int messageId) {
        TitleMessageDialogFragment fragment = new TitleMessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("bareteam.extra.titleRes", titleId);
        args.putInt("bareteam.extra.messageRes", messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 when a key is absent, so a missing argument leaves that id at 0.
        titleId = FragmentUtils.getArgumentsOrEmpty(this).getInt("bareteam.extra.titleRes");
        messageId = FragmentUtils.getArgumentsOrEmpty(this).getInt("bareteam.extra.messageRes");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.confirm, this::onPositiveClick)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

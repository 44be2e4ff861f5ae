/*
 * Shows a single-button message dialog and notifies a listener when OK is tapped. The text comes
 * from either a string resource id or a literal string. The two factories put different keys into
 * the arguments, and onCreateDialog checks the resource-id key first before falling back to the
 * literal string. The listener is looked up on the target fragment, then on the activity.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.app.R;
import com.allator.probuild.app.util.FragmentUtils;

public class MessageDialogFragment extends DialogFragment {

    /**
     * These public keys are shared by the factories and onCreateDialog, so each key must stay the
     * same in both places.
     */
    public static String ARG_MESSAGE_ID = "messageId";
    public static String ARG_MESSAGE = "message";

    public interface MessageListener {
        void onDismissConfirmed();
    }

    /**
     * Returns null when neither the target fragment nor the activity implements MessageListener.
     */
    private MessageListener getListener() {
        if (getTargetFragment() instanceof MessageListener) {
            return (MessageListener) getTargetFragment();
        }
        else if (getActivity() instanceof MessageListener) {
            return (MessageListener) getActivity();
        }

        return null;
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        MessageListener listener = getListener();
        if (listener != null) {
            listener.onDismissConfirmed();
        }
    }

    public static MessageDialogFragment newInstanceWithMessageId(int messageId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageDialogFragment newInstanceWithMessage(String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Bundle args = FragmentUtils.getArgumentsOrEmpty(this);

        String message;
        // containsKey decides the source, so a resource id of 0 still counts as given and is
        // looked up. A bundle with neither key yields a null message.
        if (args.containsKey(ARG_MESSAGE_ID)) {
            message = getString(args.getInt(ARG_MESSAGE_ID));
        }
        else {
            message = args.getString(ARG_MESSAGE);
        }

        // The dialog has only a positive button; tapping it closes the dialog and calls the
        // listener if one exists.
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, this::onPositiveClick)
                .create();
    }
}

/*
 * Asks the user to confirm removing an attached file and passes that file reference to a listener
 * on confirmation. newInstance puts the reference in the arguments bundle, and onCreate reads it
 * back into a field. The positive button delivers it to the target fragment or else the hosting
 * context. Cancel sends no callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.app.R;
import com.allator.probuild.app.common.data.FileReference;
import com.allator.probuild.app.util.FragmentUtils;

public class FileDialogFragment extends DialogFragment {

    public interface FileListener {
        void onFileConfirmed(FileReference file);
    }

    /**
     * The listener is resolved on each click. Returns null when neither candidate implements
     * FileListener.
     */
    private FileListener getListener() {
        if (getTargetFragment() instanceof FileListener) {
            return (FileListener) getTargetFragment();
        }
        else if (getContext() instanceof FileListener) {
            return (FileListener) getContext();
        }
        else {
            return null;
        }
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        FileListener listener = getListener();

        // Skips the callback when no listener exists, and also when the argument was missing or
        // could not be read as a FileReference.
        if (listener != null && file != null) {
            listener.onFileConfirmed(file);
        }
    }

    public static FileDialogFragment newInstance(FileReference file) {
        FileDialogFragment fragment = new FileDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_FILE", file);
        fragment.setArguments(args);
        return fragment;
    }

    private FileReference file;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BundleCompat reads the parcelable with the given class across platform versions and
        // yields null when the key is absent.
        file = BundleCompat.getParcelable(FragmentUtils.getArgumentsOrEmpty(this), "EXTRA_FILE", FileReference.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.removing_attached_file)
                .setMessage(R.string.removing_attached_file_message)
                .setPositiveButton(R.string.confirm, this::onPositiveClick)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

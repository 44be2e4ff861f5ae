/*
 * Shows an input dialog for a value and reports the entered text together with a caller-supplied
 * id. A type code chooses the content layout. The id, title, existing value and type travel
 * through the arguments and are read in onCreate. onCreateDialog then inflates the layout,
 * prefills the edit field and wires the OK button, which reads the field and notifies the target
 * fragment or else the activity. The soft keyboard is requested visible once the dialog exists.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.app.R;
import com.allator.probuild.app.util.FragmentUtils;

public class ValueInputDialogFragment extends DialogFragment {

    /**
     * These type codes choose among the layouts in createContentView. Any other value, including 0
     * when no type was given, uses the plain text box.
     */
    private static final int TYPE_RFI_PRIORITY = 1;
    private static final int TYPE_RFI_IMPACT = 2;
    private static final int TYPE_SDI_PRIORITY = 3;
    private static final int TYPE_SDI_IMPACT = 4;
    private static final int TYPE_SCT_IMPACT = 5;

    public interface TextInputListener {
        void onValueEntered(int id, String value);
    }

    /**
     * This class never interprets the id; it only echoes it back so the listener can tell which
     * value was edited.
     */
    private int id;
    private int type;
    private String title;
    private String existingValue;

    /**
     * Every layout must contain an EditText with id android.R.id.edit, because onCreateDialog
     * looks it up by that id and uses the result directly.
     */
    private View createContentView() {
        switch (type) {
            case TYPE_RFI_PRIORITY:
                return View.inflate(getContext(), R.layout.dialog_rfi_priority, null);
            case TYPE_RFI_IMPACT:
                return View.inflate(getContext(), R.layout.dialog_rfi_impact, null);
            case TYPE_SDI_PRIORITY:
                return View.inflate(getContext(), R.layout.dialog_sdi_priority, null);
            case TYPE_SDI_IMPACT:
                return View.inflate(getContext(), R.layout.dialog_sdi_impact, null);
            case TYPE_SCT_IMPACT:
                return View.inflate(getContext(), R.layout.dialog_sct_impact, null);
            default:
                return View.inflate(getContext(), R.layout.dialog_text_box, null);
        }
    }

    private TextInputListener getListener() {
        if (getTargetFragment() instanceof TextInputListener) {
            return (TextInputListener) getTargetFragment();
        }
        else if (getActivity() instanceof TextInputListener) {
            return (TextInputListener) getActivity();
        }
        else {
            return null;
        }
    }

    /**
     * The input comes from the button lambda, so the text read here is from the view shown in this
     * dialog. An empty field is passed on as an empty string.
     */
    private void onPositiveClick(EditText input, DialogInterface dialog, int whichButton) {
        TextInputListener listener = getListener();

        if (listener == null) {
            return;
        }

        String value = input.getText().toString();
        listener.onValueEntered(id, value);
    }

    public static ValueInputDialogFragment newInstance(int id, String title, String existingValue, int type) {
        ValueInputDialogFragment fragment = new ValueInputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_ID", id);
        args.putString("EXTRA_TITLE", title);
        args.putString("EXTRA_EXISTING_VALUE", existingValue);
        args.putInt("EXTRA_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateDialog, so the dialog already exists. It asks the window to show
        // the keyboard when the window becomes visible.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = FragmentUtils.getArgumentsOrEmpty(this).getInt("EXTRA_ID");
        title = FragmentUtils.getArgumentsOrEmpty(this).getString("EXTRA_TITLE");
        existingValue = FragmentUtils.getArgumentsOrEmpty(this).getString("EXTRA_EXISTING_VALUE");
        // getInt yields 0 for a missing id or type, and a type of 0 selects the default layout.
        type = FragmentUtils.getArgumentsOrEmpty(this).getInt("EXTRA_TYPE");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = createContentView();
        EditText input = view.findViewById(android.R.id.edit);

        input.setText(existingValue);
        // Places the cursor after the prefilled text, so "12" puts it at 2. A null existing value
        // leaves the field empty, with the cursor at 0.
        input.setSelection(existingValue != null ? existingValue.length() : 0);

        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, (dlg, which) -> onPositiveClick(input, dlg, which))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

/*
 * Warns that the device clock differs from the server by a given offset and offers to open the
 * system date and time settings. The offset passes through the arguments and is shown as its
 * absolute value, formatted in hours and minutes. Only the two buttons close the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.app.R;
import com.allator.probuild.app.util.DurationFormatUtils;
import com.allator.probuild.app.util.FragmentUtils;

public class DateSettingsDialogFragment extends DialogFragment {

    public static DateSettingsDialogFragment newInstance(long serverTimeOffset) {
        DateSettingsDialogFragment fragment = new DateSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putLong("bareteam.extra.serverTimeOffset", serverTimeOffset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks dismissal by back press or outside touch, so the user must choose one of the
        // buttons.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = FragmentUtils.getArgumentsOrEmpty(this);
        long offset = args.getLong("bareteam.extra.serverTimeOffset");

        // The sign is dropped, so a device that is ahead and one that is behind by the same amount
        // get the same text.
        String offsetReadable = DurationFormatUtils.formatHoursMinutes(getContext(), Math.abs(offset));

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_attention_needed)
                .setMessage(getString(R.string.message_device_time_diff, offsetReadable))
                .setPositiveButton(R.string.adjust_date_time, this::openDateSettings)
                .setNegativeButton(R.string.app_cancel, null)
                .setCancelable(false)
                .create();
    }

    private void openDateSettings(DialogInterface dialog, int which) {
        // Opens the system date settings screen; the dialog itself closes through its button as
        // usual.
        Intent dateSettings = new Intent(Settings.ACTION_DATE_SETTINGS);
        startActivity(dateSettings);
    }
}

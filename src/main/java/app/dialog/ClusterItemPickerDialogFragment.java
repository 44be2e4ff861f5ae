/*
 * Shows a list of cluster item values in a dialog and hands the tapped one to a listener. The
 * values travel through the arguments bundle from newInstance and are read back into items in
 * onCreate. In onCreateDialog they go to the list adapter, with this fragment as the click
 * handler. onItemClick maps the clicked position back to items, notifies the target fragment or
 * else the activity, and then dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.model.map.ClusterItemValue;
import app.ui.adapters.ItemClickListener;
import app.ui.adapters.MapClusterAdapter;
import app.ui.injection.DividerDecoration;
import com.allator.probuild.app.util.FragmentUtils;

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;

public class ClusterItemPickerDialogFragment extends DialogFragment
        implements ItemClickListener {

    public interface ClusterItemListener {
        void onClusterItemPicked(ClusterItemValue value);
    }

    /**
     * The target fragment takes priority over the activity. Returns null when neither implements
     * ClusterItemListener.
     */
    private ClusterItemListener getListener() {
        if (getTargetFragment() instanceof ClusterItemListener) {
            return (ClusterItemListener) getTargetFragment();
        }
        else if (getActivity() instanceof ClusterItemListener) {
            return (ClusterItemListener) getActivity();
        }
        else {
            return null;
        }
    }

    /**
     * The values are stored as a parcelable list in the arguments, so they are still there when
     * the fragment is recreated.
     */
    public static ClusterItemPickerDialogFragment newInstance(ArrayList<ClusterItemValue> values) {
        ClusterItemPickerDialogFragment fragment = new ClusterItemPickerDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("bareteam.extra.values", values);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled in onCreate and shared with the adapter. Positions passed to onItemClick index into
     * this same list.
     */
    private ArrayList<ClusterItemValue> items;

    @Override
    public void onItemClick(int position) {
        ClusterItemListener listener = getListener();
        // The position comes from the adapter built over items, so it indexes the same list:
        // tapping the third row gives position 2 and items.get(2).
        ClusterItemValue value = items.get(position);

        if (listener != null) {
            listener.onClusterItemPicked(value);
        }

        // The dialog is dismissed even when no listener was found.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = FragmentUtils.getArgumentsOrEmpty(this);
        items = args.getParcelableArrayList("bareteam.extra.values");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The list is built in code, and the divider follows the layout manager's orientation,
        // which is vertical by default.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(manager);
        list.addItemDecoration(new DividerDecoration(getContext(), manager.getOrientation()));
        list.setAdapter(new MapClusterAdapter(items, this));

        return new AlertDialog.Builder(requireContext())
                .setView(list)
                .create();
    }
}

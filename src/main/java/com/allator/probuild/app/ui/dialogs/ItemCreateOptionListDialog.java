/*
 * Shows a bottom sheet listing item creation choices, chosen by a bitmask stored in the fragment
 * arguments. The factories pack booleans into the mask. onCreate reads it back, and onViewCreated
 * uses it to pick the title and to build the option array for the adapter. A chosen option is
 * forwarded to the target fragment or activity, then the sheet is dismissed.
 */
package com.allator.probuild.app.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.allator.probuild.R;
import com.allator.probuild.app.q0.DialogLauncher;
import com.allator.probuild.app.ui.u0.ItemOptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemCreateOptionListDialog extends BottomSheetDialogFragment implements OptionSelectedListener {
  @BindView TextView titleView;
  @BindView RecyclerView recyclerView;

  /**
   * Bits: 0x1 text, 0x2 photo, 0x4 estimate and invoice, 0x8 choose document. It is 0 until
   * onCreate reads the arguments.
   */
  private int optionFlags;

  @NonNull
  public static ItemCreateOptionListDialog newInstance(boolean textEnabled, boolean photoEnabled, boolean estimateEnabled) {
    // estimateEnabled sets both the estimate flag and the document flag, so this variant can never
    // allow one without the other.
    return ItemCreateOptionListDialog.newInstanceWithFlags(textEnabled, photoEnabled, estimateEnabled, estimateEnabled);
  }

  @NonNull
  public static ItemCreateOptionListDialog newInstanceWithFlags(boolean textEnabled, boolean photoEnabled, boolean canCreateEstimate, boolean canCreateDocument) {
    // Example: text=true, photo=false, estimate=true, document=false gives 0x1 | 0x4 = 0x5.
    int flags = (textEnabled ? 0x1 : 0) | (photoEnabled ? 0x2 : 0) |
          (canCreateEstimate ? 0x4 : 0) | (canCreateDocument ? 0x8 : 0);

    ItemCreateOptionListDialog dialog = new ItemCreateOptionListDialog();

    Bundle args = new Bundle();
    args.putInt("EXTRA_ALLOW_FLAGS", flags);
    dialog.setArguments(args);

    return dialog;
  }

  private boolean isFlagSet(int flag) {
    // Each flag passed in is a single bit, so this is true exactly when that bit is set in
    // optionFlags.
    return (optionFlags & flag) == flag;
  }

  @NonNull
  private CreateOptionType[] getEnabledOptions() {
    // The order of these checks fixes the order of rows in the list.
    List<CreateOptionType> options = new ArrayList<>();

    if (isFlagSet(0x1)) {
      options.add(CreateOptionType.NEW_TEXT);
    }
    if (isFlagSet(0x2)) {
      options.add(CreateOptionType.NEW_IMAGE);
    }
    if (isFlagSet(0x4)) {
      // One flag adds two rows, estimate then invoice.
      options.add(CreateOptionType.NEW_ESTIMATE);
      options.add(CreateOptionType.NEW_INVOICE);
    }
    if (isFlagSet(0x8)) {
      options.add(CreateOptionType.CHOOSE_DOCUMENT);
    }

    return options.toArray(new CreateOptionType[0]);
  }

  @Nullable
  private OptionSelectedListener getOptionListener() {
    // The target fragment takes priority over the activity; null means the selection is not
    // forwarded anywhere.
    if (getTargetFragment() instanceof OptionSelectedListener) {
      return (OptionSelectedListener) getTargetFragment();
    } else if (getActivity() instanceof OptionSelectedListener) {
      return (OptionSelectedListener) getActivity();
    }

    return null;
  }

  @StringRes
  private int getTitleResId() {
    // Photo with any other bit gives the combined title. Example: mask 0x5 (text plus estimate, no
    // photo) skips the first two branches and gets the document title. Mask 0x1 alone falls to the
    // generic title.
    if (isFlagSet(0x2) && (isFlagSet(0x4) || isFlagSet(0x8) || isFlagSet(0x1))) {
      // Multiple
      return R.string.project_post_add_options_title;
    } else if (isFlagSet(0x2)) {
      // Photo
      return R.string.project_post_add_photo_title;
    } else if (isFlagSet(0x4) || isFlagSet(0x8)) {
      // Other Document
      return R.string.project_post_add_document_title;
    } else {
      // Generic
      return R.string.project_post_add_generic_title;
    }
  }

  @Override
  public void onOptionSelected(CreateOptionType type) {
    OptionSelectedListener listener = getOptionListener();

    if (listener != null) {
      listener.onOptionSelected(type);
    }

    // Dismisses whether or not a listener received the choice.
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Bundle.getInt returns 0 for a missing key, which would give an empty list and the generic
    // title.
    optionFlags = DialogLauncher.requireArguments(this).getInt("EXTRA_ALLOW_FLAGS");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_item_create_options, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView.setText(getTitleResId());
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // The adapter receives this dialog as its listener, so taps route through onOptionSelected
    // before reaching the outer listener.
    recyclerView.setAdapter(new ItemOptionAdapter(this, getEnabledOptions()));
  }
}

/*
 * Edits one item (name, description, rate and taxable flag), either creating a new one or changing
 * the one whose key arrives in the arguments. With a key, onViewCreated subscribes a value
 * listener on the item's database reference. The first snapshot is mapped to an Item, cached and
 * copied into the fields, and later snapshots are ignored so typing is not overwritten. Menu
 * actions submit the form or ask to delete it, and the back key is intercepted to warn about
 * unsaved edits. Save, delete and discard results all go to the host activity through
 * ItemEditCallbacks, and the listener is detached in onDestroyView.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import c9.ItemRepository;
import c9.SessionManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.data.items.Item;
import com.allator.probuild.app.ui.dialogs.UnsavedChangesDialog;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.DataMapper;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.ViewUtils;

import lb.BackInterceptingFragment;

import ob.ConfirmDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.EmptyFieldValidator;

import v9.DataService;

public class ItemEditFragment extends Fragment implements BackInterceptingFragment, ConfirmDialog.DeleteConfirmListener, UnsavedChangesDialog.DialogListener {

    private static final Logger logger = LoggerFactory.getLogger(ItemEditFragment.class);

    @BindView(R.id.name_text_layout)
    TextInputValidatorLayout nameTextLayout;
    @BindView(R.id.description_text_layout)
    TextInputValidatorLayout descriptionTextLayout;
    @BindView(R.id.rate_text_layout)
    TextInputValidatorLayout rateTextLayout;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.progress_bar_layout)
    ProgressBarLayout progressBarLayout;
    @BindView(R.id.content_main)
    LinearLayout contentView;
    @BindView(R.id.name_text)
    EditText nameText;
    @BindView(R.id.description_text)
    EditText descriptionText;
    @BindView(R.id.rate_text)
    EditText rateText;
    @BindView(R.id.taxable_switch)
    SwitchCompat taxableSwitch;

    /**
     * Host activity, set in onAttach; it receives the save, delete and discard results.
     */
    private ItemEditCallbacks listener;
    /**
     * Null or empty for a new item; after a create it holds the key returned by the repository.
     */
    private String itemKey;
    private DataService database;
    /**
     * Non-null only while a view exists for an existing item; submitItem uses it to choose between
     * create and update.
     */
    private DatabaseReference itemReference;
    private ItemRepository itemWriter;
    /**
     * Item as last read from the database; it is the baseline that hasUnsavedChanges compares
     * against.
     */
    private Item item;
    /**
     * Stays true when the view is recreated, so onViewCreated refills the fields from the cached
     * item instead of waiting for a snapshot.
     */
    private boolean itemLoaded;

    private final ValueEventListener itemListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Only the first snapshot fills the fields; later remote changes are not applied, so
            // they cannot replace what the user has typed.
            if (!itemLoaded) {
                item = DataMapper.toObject(dataSnapshot, Item.class);
                itemLoaded = true;
                populateFields();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            logger.error("Failed to load item: " + databaseError.getMessage());
            // Hides the spinner so the empty form can still be used after a failed load.
            progressBarLayout.setProgressVisible(false);
            Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    public static ItemEditFragment newInstance(String itemKey) {

        ItemEditFragment fragment = new ItemEditFragment();

        Bundle args = new Bundle();
        args.putString("bareteam.extra.itemKey", itemKey);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Turns rate text into a Double. Empty or null text gives 0.0, and text that does not parse is
     * logged and also gives 0.0. For example, "12.5" gives 12.5 and "abc" gives 0.0.
     */
    private Double parseRate(String rateString) {
        Double rate = 0.00;

        try {
            if (!TextUtils.isEmpty(rateString)) {
                rate = Double.parseDouble(rateString);
            }
        } catch (NumberFormatException ex) {
            logger.error("Failed to parse value to double: " + rateString);
        }

        return rate;
    }

    private void submitItem() {

        // Any failed validation returns before the keyboard is hidden or anything is written.
        boolean isValid = ErrorUtils.validate(nameTextLayout, descriptionTextLayout, rateTextLayout);

        if (!isValid) {
            return;
        }

        ViewUtils.hideKeyboard(getActivity());

        // A new Item built only from the fields is written; nothing from the loaded item is
        // carried over.
        Item item = new Item();

        item.setName(nameText.getText().toString());
        item.setDescription(descriptionText.getText().toString());
        // An empty field stores a null rate, so parseRate is only reached with non-empty text.
        item.setRate(rateText.getText().length() == 0 ? null : parseRate(rateText.getText().toString()));
        item.setTaxable(taxableSwitch.isChecked());

        // With no reference, no existing item is being watched, so a new record is created and its
        // key kept for the callback; otherwise the existing key is updated.
        if (itemReference == null) {
            itemKey = this.itemWriter.create(item);
        } else {
            this.itemWriter.update(itemKey, item);
        }

        // The host is told after the write call returns, with the key that was either passed in or
        // just created.
        listener.saveItem(itemKey, item);
    }

    /**
     * Copies the cached item into the fields and puts each cursor at the end. A null rate shows an
     * empty field, and a null taxable flag leaves the switch off. The spinner is hidden even when
     * item is null.
     */
    private void populateFields() {

        if (item != null) {
            nameText.setText(item.getName());
            nameText.setSelection(nameText.getText().length());

            descriptionText.setText(item.getDescription());
            descriptionText.setSelection(descriptionText.getText().length());

            rateText.setText(item.getRate() != null ? String.valueOf(item.getRate()) : null);
            rateText.setSelection(rateText.getText().length());

            taxableSwitch.setChecked(item.isTaxable() != null && item.isTaxable());
        }

        progressBarLayout.setProgressVisible(false);
    }


    /**
     * Compares each field with what populateFields would show for the cached item, or with empty
     * text and an unchecked switch when there is none. For example, a rate of 10.0 shows as
     * "10.0", so editing it to "10" counts as a change.
     */
    private boolean hasUnsavedChanges() {

        String expectedNameText = item != null ? item.getName() : "";
        String expectedDescriptionText = item != null ? item.getDescription() : "";
        String expectedRateText = item != null && item.getRate() != null ? String.valueOf(item.getRate()) : "";
        boolean expectedTaxableState = item != null && item.isTaxable() != null && item.isTaxable();

        return !TextUtils.equals(nameText.getText().toString(), expectedNameText)
                || !TextUtils.equals(descriptionText.getText().toString(), expectedDescriptionText)
                || !TextUtils.equals(rateText.getText().toString(),  expectedRateText)
                || taxableSwitch.isChecked() != expectedTaxableState;
    }

    @Override
    public boolean onBackPressed() {
        // An existing item is only checked once it has loaded, so leaving during the load does not
        // prompt.
        boolean isValidItem = TextUtils.isEmpty(itemKey) || itemLoaded;

        if (isValidItem && hasUnsavedChanges()) {
            // The tag lookup stops a second dialog from opening if one is already showing; the
            // back press is consumed either way.
            if (getFragmentManager() != null
                    && getFragmentManager().findFragmentByTag(UnsavedChangesDialog.class.getName()) == null) {
                UnsavedChangesDialog dialog = UnsavedChangesDialog.newInstance();
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), UnsavedChangesDialog.class.getName());
            }
            return true;
        }

        // Returning false lets the host handle the back press normally.
        return false;
    }

    @Override
    public void onConfirmDiscard(int requestCode, int resultCode) {
        // itemKey is null for an item that was never saved.
        listener.discardItem(itemKey);
    }

    public interface ItemEditCallbacks {
        void saveItem(String itemKey, Item item);
        void deleteItem(String itemKey);
        void discardItem(String itemKey);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemEditCallbacks; otherwise this cast throws
        // ClassCastException.
        listener = (ItemEditCallbacks) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data access is scoped to the current session user.
        database = DataService.forUser(SessionManager.getInstance().getCurrentUser());

        itemWriter = new ItemRepository(database);

        itemKey = getArguments() != null ? getArguments().getString("bareteam.extra.itemKey") : null;
        // Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_edit, menu);
        DrawableTintHelper.tintMenuIcons(getContext(), menu, R.color.white);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_edit, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching stops snapshots from arriving for views that no longer exist. item and
        // itemLoaded are kept, so a recreated view can be refilled.
        if (itemReference != null) {
            itemReference.removeEventListener(itemListener);
            itemReference = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Create and done both go through submitItem, which chooses between create and update
            // itself.
            case R.id.create:
            case R.id.done:
                submitItem();
                return true;
            case R.id.delete:

                // The tag check stops repeated taps from opening several confirmation dialogs; a
                // confirmation arrives in onDeleteConfirmed.
                if(getFragmentManager() != null
                        && getFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()) == null) {
                    ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.dialog_delete_item_title, R.string.dialog_delete_item_message);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), ConfirmDialog.class.getName());
                }

                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // A new item shows only create; an existing one shows done and delete.
        boolean hasItem = !TextUtils.isEmpty(itemKey);
        menu.findItem(R.id.create).setVisible(!hasItem);
        menu.findItem(R.id.done).setVisible(hasItem);
        menu.findItem(R.id.delete).setVisible(hasItem);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the name field gets an empty-field check here.
        nameTextLayout.addValidator(new EmptyFieldValidator(R.string.edit_text_field_empty_error));

        // If we have an item key passed in, get a reference then subscribe to updates.
        if (!TextUtils.isEmpty(itemKey)) {
            itemReference = database.getItemRef(itemKey).getRef();
            itemReference.addValueEventListener(itemListener);
            // After the view is recreated, the listener will not refill the fields because
            // itemLoaded is already true, so they are filled here.
            if (itemLoaded) {
                populateFields();
            }
        } else {
            // A new item has nothing to load, so the spinner goes straight away.
            progressBarLayout.setProgressVisible(false);
        }

        ViewUtils.applyScrollBehavior(scrollView);
        ViewUtils.applyLayoutPadding(contentView);
    }

    @Override
    public void onDeleteConfirmed() {
        // The deletion itself is left to the host.
        listener.deleteItem(itemKey);
    }
}

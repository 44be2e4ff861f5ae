/*
 * Form for creating or editing one Item in the user's database, shown with a progress overlay
 * while the item loads. onCreate reads the item key from the arguments and builds the repository;
 * onViewCreated starts a one-time load that fills the name, description, rate and taxable fields.
 * Saving writes through ItemRepository, then reports to the host activity through
 * ItemEditListener; deletion and discarding also report there, each after its confirmation dialog.
 * The host must implement ItemEditListener, and appDependencies must be set before onCreate.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.R;
import com.allator.probuild.app.data.items.Item;
import app.databinding.ProgressFormBinding;
import app.database.ItemRepository;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.dialog.ConfirmDialogFragment3;
import app.dialog.TitleMessageDialogFragment;
import app.ui.injection.BooleanProvider;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.ViewUtils;
import validation.RequiredFieldValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemEditFragment extends BaseProgressFragment implements BooleanProvider,
        TitleMessageDialogFragment.ConfirmationListener, ConfirmDialogFragment3.ConfirmListener {

    private static final Logger LOG = LoggerFactory.getLogger(ItemEditFragment.class);

    /**
     * Argument key for the item key; a missing or empty value puts the form in create mode.
     */
    private static final String EXTRA_ITEM_KEY = "bareteam.extra.itemKey";

    /**
     * Host callbacks, each run after the fragment's own work: saveItem after the repository write,
     * with the key a new item received; deleteItem after the repository delete; discardItem once
     * leaving with unsaved changes is confirmed.
     */
    public interface ItemEditListener {
        void saveItem(String itemKey, Item item);

        void deleteItem(String itemKey);

        void discardItem(String itemKey);
    }

    //<editor-fold desc="Fields">
    private ItemEditListener listener;
    /**
     * Field roles, going by the code: secondInput is the name, firstInput the description,
     * thirdInput the rate and toggleSwitch the taxable flag.
     */
    private ProgressFormBinding binding;

    /**
     * Package-visible so that ItemEditFragmentFieldInjector can assign it; onCreate dereferences
     * it.
     */
    UserSessionManager appDependencies;

    private DatabasePaths database;
    private ItemRepository repository;

    private String itemKey;
    private DatabaseReference itemRef;
    /**
     * True once the first snapshot has been applied; reset when the view is destroyed, so a new
     * view loads again.
     */
    private boolean itemLoaded;
    private Item item;

    //</editor-fold>
    private final ValueEventListener itemListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Only the first snapshot fills the form, so later remote changes never overwrite what
            // the user is typing.
            if (!itemLoaded) {
                item = JsonUtils.fromSnapshot(snapshot, Item.class);
                itemLoaded = true;
                populateFields();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            LOG.error("Failed to load item: " + error.getMessage());
            // itemLoaded stays false after a failure, so back navigation on an existing item then
            // skips the unsaved-changes prompt.
            binding.progressLayout.setProgressVisible(false);
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    public ItemEditFragment() {
        // Required empty constructor
    }

    /**
     * Compares the form with the loaded item, treating a missing item as blanks; e.g. a saved rate
     * of 12.5 compares as the text "12.5", so typing 12.50 counts as a change, and a null taxable
     * value counts as unchecked.
     */
    private boolean hasUnsavedChanges() {
        final String savedName = this.item != null ? item.getName() : "";
        final String savedDescription = this.item != null ? item.getDescription() : "";
        final String savedRate = this.item != null && item.getRate() != null ? String.valueOf(item.getRate()) : "";
        final boolean savedTaxable = this.item != null && item.isTaxable() != null && item.isTaxable();
        return !TextUtils.equals(binding.secondInput.getText().toString(), savedName)
                || !TextUtils.equals(binding.firstInput.getText().toString(), savedDescription)
                || !TextUtils.equals(binding.thirdInput.getText().toString(), savedRate)
                || binding.toggleSwitch.isChecked() != savedTaxable;
    }

    public static ItemEditFragment newInstance(String itemKey) {
        ItemEditFragment fragment = new ItemEditFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ITEM_KEY, itemKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns 0 for empty or unparsable text: "abc" logs an error and yields 0.0, while "7.25"
     * yields 7.25; saveItem never passes empty text and stores null instead.
     */
    private Double parseRate(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Double.parseDouble(value);
            }
        } catch (NumberFormatException e) {
            LOG.error("Failed to parse value to double: " + value);
        }
        return 0d;
    }

    //<editor-fold desc="Private methods">
    private void saveItem() {
        // Saving proceeds only when ErrorUtils.focusFirstInvalid returns true for the name,
        // description and rate layouts; otherwise nothing is written.
        if (ErrorUtils.focusFirstInvalid(binding.secondLayout, binding.firstLayout, binding.thirdLayout)) {
            ViewUtils.hideKeyboardFromActivity(getActivity());

            Item newItem = new Item();
            newItem.setName(binding.secondInput.getText().toString());
            newItem.setDescription(binding.firstInput.getText().toString());
            newItem.setRate(binding.thirdInput.getText().length() != 0
                    ? parseRate(binding.thirdInput.getText().toString())
                    : null);
            newItem.setTaxable(binding.toggleSwitch.isChecked());

            // Without a key a new item is created and its key adopted before the listener is
            // told.
            if (TextUtils.isEmpty(this.itemKey)) {
                // Later saves then take the update branch, so a second tap does not create a
                // duplicate item.
                this.itemKey = repository.createItem(newItem);
            } else {
                repository.updateItem(this.itemKey, newItem);
            }
            listener.saveItem(itemKey, newItem);
        }
    }

    /**
     * Populates the form with the loaded item, if any, and hides the progress indicator.
     */
    private void populateFields() {
        // A null item, as in create mode, leaves the fields untouched; setSelection places each
        // cursor after the loaded text.
        if (item != null) {
            binding.secondInput.setText(item.getName());
            binding.secondInput.setSelection(binding.secondInput.getText().length());
            binding.firstInput.setText(item.getDescription());
            binding.firstInput.setSelection(binding.firstInput.getText().length());
            binding.thirdInput.setText(item.getRate() != null
                    ? String.valueOf(item.getRate())
                    : null);
            binding.thirdInput.setSelection(binding.thirdInput.getText().length());
            binding.toggleSwitch.setChecked(item.isTaxable() != null && item.isTaxable());
        }
        binding.progressLayout.setProgressVisible(false);
    }
    //</editor-fold>

    //<editor-fold desc="Fragment Methods">
    @Override
    public boolean handleBackPressed() {
        // Prompts only for new items or loaded existing ones, because while an existing item is
        // still loading its empty fields would look changed, so back proceeds. Returning true
        // consumes the back press, and the tag lookup stops a second dialog stacking on the first.
        if ((TextUtils.isEmpty(itemKey) || itemLoaded) && hasUnsavedChanges()) {
            if (getFragmentManager() != null
                    && getFragmentManager().findFragmentByTag(ConfirmDialogFragment3.class.getName()) == null) {
                ConfirmDialogFragment3 dialog = ConfirmDialogFragment3.newInstance();
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), ConfirmDialogFragment3.class.getName());
            }
            return true;
        } else {
            return false;
        }
    }

    //<editor-fold desc="Interface methods">
    @Override
    public void onAccepted() {
        // Called by ConfirmDialogFragment3 through the target fragment; discards without any
        // repository write.
        listener.discardItem(itemKey);
    }
    //</editor-fold>

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ItemEditListener, or this cast throws
        // ClassCastException.
        listener = (ItemEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = DatabasePaths.forDocuments(appDependencies.getCurrentUser());
        repository = new ItemRepository(database);
        itemKey = getArguments() != null ? getArguments().getString(EXTRA_ITEM_KEY) : null;
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_job_sites_form, menu);
        DrawableTintUtils.tintMenuIcons(getContext(), menu, R.color.svg_light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProgressFormBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops snapshots from reaching a destroyed binding; clearing
        // itemLoaded lets the next view repopulate.
        if (itemRef != null) {
            itemRef.removeEventListener(itemListener);
            itemRef = null;
            itemLoaded = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only one of the two save actions is visible, depending on create mode, and both save
            // the same way.
            case R.id.action_save:
            case R.id.action_save_divisions: {
                saveItem();
                return true;
            }
            case R.id.action_remove:
                if (getFragmentManager() != null &&
                        getFragmentManager().findFragmentByTag(TitleMessageDialogFragment.class.getName()) == null) {
                    // The dialog's result arrives in onConfirmed; the tag check keeps repeated
                    // taps from opening duplicates.
                    TitleMessageDialogFragment dialog = TitleMessageDialogFragment.newInstance(
                            R.string.confirm_discard_job_sites_title, R.string.confirm_discard_job_sites_content);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), TitleMessageDialogFragment.class.getName());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final boolean isNew = TextUtils.isEmpty(itemKey);
        // An empty key means a new item that can only be saved, not removed
        menu.findItem(R.id.action_save).setVisible(isNew);
        menu.findItem(R.id.action_save_divisions).setVisible(!isNew);
        menu.findItem(R.id.action_remove).setVisible(!isNew);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.secondLayout.addValidator(new RequiredFieldValidator(R.string.required_name));

        // For an existing item the progress stays visible until the first snapshot or a
        // cancellation hides it; create mode has nothing to load.
        if (!TextUtils.isEmpty(itemKey)) {
            itemRef = database.item(itemKey).ref();
            itemRef.addValueEventListener(itemListener);
        } else {
            binding.progressLayout.setProgressVisible(false);
        }
        ViewUtils.disableFocus(binding.scrollView);
        ViewUtils.enableLayoutTransitions(binding.contentLayout);
    }
    //</editor-fold>

    @Override
    public void onConfirmed(int requestCode, int position) {
        // requestCode and position are not used; the repository delete runs before the host is
        // told.
        repository.deleteItem(itemKey);
        listener.deleteItem(itemKey);
    }

}

/*
 * Screen for creating or editing a contract's name and text, and for choosing whether it becomes
 * the default contract for estimates, invoices or both. Arguments read in onCreate set the mode:
 * an empty key means a new contract, while document edit mode saves edits of an original as a copy
 * and hides the defaults section. For an existing contract, two database listeners each act only
 * on their first snapshot. Once both have arrived, the fields and default options are filled, the
 * progress bar gives way to the content and the menu is rebuilt. Menu items, dialog callbacks and
 * back presses lead to validateAndSave or saveContract, which write through ContractActions and
 * report to the hosting activity's ContractEditListener.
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
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import core.ContractActions;
import core.SessionManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.data.contracts.Contract;
import com.allator.probuild.app.data.contracts.ContractDefaults;
import com.allator.probuild.app.ui.dialogs.UnsavedChangesDialog;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.DataMapper;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.ViewUtils;

import common.ContractPair;

import navigation.BackInterceptingFragment;

import prompts.ConfirmDialog;
import prompts.ConfirmDialog2;

import validation.EmptyFieldValidator;

import datastore.DataService;

/**
 * The fragment is the target of its own confirmation and unsaved-changes dialogs, and it listens
 * to the defaults switch.
 */
public class ContractEditFragment extends Fragment implements BackInterceptingFragment, ConfirmDialog2.ConfirmListener,
        ConfirmDialog.DeleteConfirmListener, UnsavedChangesDialog.DialogListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Argument keys; the three values are read once in onCreate and not reassigned afterwards.
     */
    private static final String EXTRA_CONTRACT_KEY = "EXTRA_CONTRACT_KEY";
    private static final String EXTRA_CONTRACT_DOCUMENT_EDIT_MODE = "EXTRA_CONTRACT_DOCUMENT_EDIT_MODE";
    private static final String EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED = "EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED";

    /**
     * Bundle keys for the three option selections, written in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String STATE_DEFAULT_ESTIMATE_OPTION_SELECTED = "STATE_DEFAULT_ESTIMATE_OPTION_SELECTED";
    private static final String STATE_DEFAULT_INVOICE_OPTION_SELECTED = "STATE_DEFAULT_INVOICE_OPTION_SELECTED";
    private static final String STATE_DEFAULT_BOTH_OPTION_SELECTED = "STATE_DEFAULT_BOTH_OPTION_SELECTED";

    private ContractEditListener listener;
    private DataService database;
    private ContractActions contractActions;

    /**
     * Null or empty for a new contract; the existing-contract checks test it with
     * TextUtils.isEmpty.
     */
    private String contractKey;
    /**
     * Initial switch state, applied only on the first showing of a new contract outside document
     * edit mode.
     */
    private boolean defaultToggleEnabled;
    private boolean documentEditMode;
    /**
     * Set only for an existing contract, and cleared in onDestroyView after their listeners are
     * detached.
     */
    private DatabaseReference contractReference;
    private DatabaseReference defaultsReference;
    /**
     * Stays null for a new contract because the defaults listener is attached only for existing
     * ones, so isEstimateDefault and isInvoiceDefault then return false.
     */
    private ContractDefaults contractDefaults;
    private Contract contract;
    /**
     * Each flag flips once, on its listener's first snapshot; both must be true before the content
     * is revealed and the done, delete and remove items can appear.
     */
    private boolean defaultsLoaded;
    /**
     * Set when a saved bundle exists, so selectDefaultOptions does not overwrite the restored
     * option selection.
     */
    private boolean stateRestored;
    private boolean contractLoaded;

    @BindView(R.id.defaults_layout)
    ViewGroup defaultsLayout;
    @BindView(R.id.contract_defaults_switch)
    SwitchCompat defaultsSwitch;
    @BindView(R.id.contract_defaults_info)
    TextView defaultsInfo;
    @BindView(R.id.contract_defaults_options)
    ViewGroup defaultsOptionsLayout;
    @BindView(R.id.contract_default_estimate)
    TextView defaultsEstimateOption;
    @BindView(R.id.contract_default_invoice)
    TextView defaultsInvoiceOption;
    @BindView(R.id.contract_default_both)
    TextView defaultsBothOption;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.progress_bar_layout)
    ProgressBarLayout progressBarLayout;
    @BindView(R.id.content_main)
    LinearLayout contentView;
    @BindView(R.id.name_text_layout)
    TextInputValidatorLayout nameTextLayout;
    @BindView(R.id.name_text)
    EditText nameText;
    @BindView(R.id.description_text_layout)
    TextInputValidatorLayout descriptionTextLayout;
    @BindView(R.id.description_text)
    EditText descriptionText;

    /**
     * Packs the three values as arguments so they survive recreation; pass a null or empty key to
     * create a new contract.
     */
    public static ContractEditFragment newInstance(String contractKey, boolean documentEditMode, boolean showDefaults) {
        final ContractEditFragment fragment = new ContractEditFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTRACT_KEY, contractKey);
        bundle.putBoolean(EXTRA_CONTRACT_DOCUMENT_EDIT_MODE, documentEditMode);
        bundle.putBoolean(EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED, showDefaults);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ContractEditListener, otherwise this cast throws
        // ClassCastException.
        listener = (ContractEditListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both fields must be non-empty before validateAndSave writes anything.
        nameTextLayout.addValidator(new EmptyFieldValidator(R.string.edit_text_field_empty_error));
        descriptionTextLayout.addValidator(new EmptyFieldValidator(R.string.edit_text_field_empty_error));
        // Registered before any setChecked call, so changes made in code here and in
        // selectDefaultOptions also run onCheckedChanged when the checked state actually changes.
        defaultsSwitch.setOnCheckedChangeListener(this);

        // An existing contract loads asynchronously: the progress bar stays until both listeners
        // have reported, see hideProgressWhenReady.
        final boolean isExistingContract = !TextUtils.isEmpty(contractKey);
        if (isExistingContract) {
            contractReference = database.contract(contractKey).getReference();
            contractReference.addValueEventListener(contractListener);
            defaultsReference = database.contractDefaults().getReference();
            defaultsReference.addValueEventListener(defaultsListener);
        }
        else {
            // A new contract has nothing to load, so the form is revealed at once.
            progressBarLayout.setProgressVisible(false);
            ViewUtils.reveal(contentView);
            ViewUtils.reveal(defaultsLayout);
        }

        // Only the first showing of a new contract outside document edit mode takes the switch
        // state from the argument, with Both preselected when it is on. Otherwise the options
        // start collapsed, and selectDefaultOptions can expand them once the defaults load.
        if (savedInstanceState == null && !isExistingContract && !documentEditMode) {
            defaultsLayout.setVisibility(View.VISIBLE);
            defaultsSwitch.setChecked(defaultToggleEnabled);
            defaultsInfo.setVisibility(defaultToggleEnabled ? View.VISIBLE : View.GONE);
            defaultsOptionsLayout.setVisibility(defaultToggleEnabled ? View.VISIBLE : View.GONE);
            defaultsBothOption.setSelected(defaultToggleEnabled);
        }
        else {
            // Document edit mode hides the whole defaults section.
            defaultsLayout.setVisibility(documentEditMode ? View.GONE : View.VISIBLE);
            defaultsInfo.setVisibility(View.GONE);
            defaultsOptionsLayout.setVisibility(View.GONE);
        }

        ViewUtils.setupScrollView(scrollView);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The option selection flags come from the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            defaultsEstimateOption.setSelected(savedInstanceState.getBoolean(STATE_DEFAULT_ESTIMATE_OPTION_SELECTED));
            defaultsInvoiceOption.setSelected(savedInstanceState.getBoolean(STATE_DEFAULT_INVOICE_OPTION_SELECTED));
            defaultsBothOption.setSelected(savedInstanceState.getBoolean(STATE_DEFAULT_BOTH_OPTION_SELECTED));
            stateRestored = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_DEFAULT_ESTIMATE_OPTION_SELECTED, defaultsEstimateOption.isSelected());
        outState.putBoolean(STATE_DEFAULT_INVOICE_OPTION_SELECTED, defaultsInvoiceOption.isSelected());
        outState.putBoolean(STATE_DEFAULT_BOTH_OPTION_SELECTED, defaultsBothOption.isSelected());
    }

    /**
     * The three options act as a single choice: each tap selects one and clears the other two.
     */
    @OnClick(R.id.contract_default_estimate)
    public void onDefaultEstimateTapped() {
        defaultsEstimateOption.setSelected(true);
        defaultsInvoiceOption.setSelected(false);
        defaultsBothOption.setSelected(false);
    }

    @OnClick(R.id.contract_default_invoice)
    public void onDefaultInvoiceTapped() {
        defaultsEstimateOption.setSelected(false);
        defaultsInvoiceOption.setSelected(true);
        defaultsBothOption.setSelected(false);
    }

    @OnClick(R.id.contract_default_both)
    public void onDefaultBothTapped() {
        defaultsEstimateOption.setSelected(false);
        defaultsInvoiceOption.setSelected(false);
        defaultsBothOption.setSelected(true);
    }

    /**
     * Turning the switch on with nothing selected picks Both, so an enabled switch has a choice.
     * Turning it off keeps the selection, which isEstimateSelected and isInvoiceSelected then
     * ignore because they require the switch to be checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        defaultsInfo.setVisibility(checked ? View.VISIBLE : View.GONE);
        defaultsOptionsLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        final boolean selectNewOption = checked && (!defaultsEstimateOption.isSelected()
                && !defaultsInvoiceOption.isSelected() && !defaultsBothOption.isSelected());
        if (selectNewOption) defaultsBothOption.setSelected(true);
    }

    /**
     * Runs before onCreateView and onViewCreated, so the data service, the action helper and the
     * arguments are ready when onViewCreated attaches the listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data access is scoped to the current session's account key.
        database = DataService.forAccount(SessionManager
                .getInstance()
                .getAccountKey());
        contractActions = new ContractActions(database);
        contractKey = FragmentUtils.requireArguments(this).getString(EXTRA_CONTRACT_KEY);
        documentEditMode = FragmentUtils.requireArguments(this).getBoolean(EXTRA_CONTRACT_DOCUMENT_EDIT_MODE);
        defaultToggleEnabled = FragmentUtils.requireArguments(this).getBoolean(EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contract_edit, menu);
        DrawableTintHelper.tintMenu(getContext(), menu, R.color.white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.done:
            case R.id.create:
                // An original contract in document edit mode is not saved directly: the user first
                // confirms that a copy will be made, and onDialogConfirmed then saves. The tag
                // lookup prevents a second dialog while one is already showing.
                if (isOriginalContract()) {
                    if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(ConfirmDialog.class
                            .getName()) == null) {
                        final ConfirmDialog2 dialog =
                                ConfirmDialog2.newInstance(R.string.dialog_create_contract_copy_message);
                        dialog.setTargetFragment(ContractEditFragment.this, 0);
                        dialog.show(getFragmentManager(), ConfirmDialog
                                .class
                                .getName());
                    }
                }
                else validateAndSave();
                return true;
            // Delete is offered outside document edit mode; the removal itself runs from
            // onDialogConfirmed through saveContract.
            case R.id.delete:
                if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(ConfirmDialog.class
                        .getName()) == null) {
                    final ConfirmDialog dialog = ConfirmDialog.newInstance(R.string
                            .dialog_delete_contract_title, R.string
                            .dialog_delete_contract_message);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), ConfirmDialog
                            .class
                            .getName());
                }
                return true;
            // Remove is offered in document edit mode. A copy needs confirmation first; for any
            // other contract the host is told at once and nothing is written to the database.
            case R.id.remove:
                if (isCopiedContract()) {
                    if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(ConfirmDialog.class
                            .getName()) == null) {
                        final ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.dialog_delete_contract_title,
                                R.string.dialog_delete_contract_copy_message);
                        dialog.setTargetFragment(this, 0);
                        dialog.show(getFragmentManager(), ConfirmDialog
                                .class
                                .getName());
                    }
                } else {
                    listener.onContractDeleted(contractKey);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rerun after each listener's first snapshot through invalidateOptionsMenu. Example: an
     * existing contract in document edit mode shows done and remove only after both loads, and
     * never create or delete; a new contract shows only create.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final boolean isContractLoaded = defaultsLoaded && contractLoaded;
        final boolean isExistingContract = !TextUtils.isEmpty(contractKey);
        final MenuItem doneMenu = menu.findItem(R.id.done);
        doneMenu.setVisible(isContractLoaded && isExistingContract);

        final MenuItem createMenu = menu.findItem(R.id.create);
        createMenu.setVisible(!isExistingContract);

        final MenuItem deleteMenu = menu.findItem(R.id.delete);
        deleteMenu.setVisible(isContractLoaded && !documentEditMode && isExistingContract);

        final MenuItem removeMenu = menu.findItem(R.id.remove);
        removeMenu.setVisible(isContractLoaded && documentEditMode && isExistingContract);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_contract_edit, container, false);
        // Binds the annotated fields and option click handlers, which onViewCreated needs.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Detaches both listeners so that snapshots stop reaching the views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (contractReference != null) {
            contractReference.removeEventListener(contractListener);
            contractReference = null;
        }

        if (defaultsReference != null) {
            defaultsReference.removeEventListener(defaultsListener);
            defaultsReference = null;
        }
    }

    /**
     * True for any loaded contract that records a source, in either mode.
     */
    private boolean isCopiedContract() {
        return contract != null && contract.getCopiedFrom() != null;
    }

    /**
     * True only in document edit mode for a loaded contract with no source; such a contract is
     * saved as a new copy.
     */
    private boolean isOriginalContract() {
        return documentEditMode && contract != null && contract.getCopiedFrom() == null;
    }

    /**
     * Compares the given key with the loaded defaults and returns false while the defaults are
     * null; isInvoiceDefault works the same way for the invoice role.
     */
    private boolean isEstimateDefault(final String contractKey) {
        boolean isEstimateDefault = contractDefaults != null && TextUtils.equals(contractKey, contractDefaults
                .getEstimate());
        return isEstimateDefault;
    }

    /**
     * The switch gates the options, and Both counts as selecting the estimate, just as it counts
     * as selecting the invoice in isInvoiceSelected.
     */
    private boolean isEstimateSelected() {
        return defaultsSwitch.isChecked() && (defaultsEstimateOption.isSelected() || defaultsBothOption
                .isSelected());
    }

    private boolean isInvoiceDefault(final String contractKey) {
        boolean isInvoiceDefault = contractDefaults != null && TextUtils.equals(contractKey, contractDefaults
                .getInvoice());
        return isInvoiceDefault;
    }

    private boolean isInvoiceSelected() {
        return defaultsSwitch.isChecked() && (defaultsInvoiceOption.isSelected() || defaultsBothOption
                .isSelected());
    }

    /**
     * The text fields are compared with the loaded contract, or with empty strings when there is
     * none, so any typed text in a new form counts as a change.
     */
    private boolean hasUnsavedChanges() {
        final String name = contract != null ? contract.getName() : "";
        final String text = contract != null ? contract.getText() : "";

        final boolean nameTextChanged = !TextUtils.equals(nameText.getText().toString(), name);
        final boolean descriptionTextChanged = !TextUtils.equals(descriptionText.getText().toString(), text);
        if (nameTextChanged || descriptionTextChanged) return true;

        // Defaults are compared as three exclusive states: both, estimate only and invoice only,
        // each stored state against what the switch and options show. Example: the contract is
        // only the estimate default and the user switches to Both; stored both is false and shown
        // both is true, so a change is reported. Without loaded defaults, only the text counts.
        if (contractDefaults != null) {
            final boolean isEstimateDefault = isEstimateDefault(contractKey);
            final boolean isInvoiceDefault = isInvoiceDefault(contractKey);

            final boolean originalDefaultState = isEstimateDefault && isInvoiceDefault;
            final boolean updateDefaultState =
                    defaultsSwitch.isChecked() && defaultsBothOption.isSelected();
            final boolean isBothDefaultsChanged = originalDefaultState != updateDefaultState;

            final boolean originalDefaultEstimateState = isEstimateDefault && !isInvoiceDefault;
            final boolean updateDefaultEstimateState =
                    defaultsSwitch.isChecked() && defaultsEstimateOption.isSelected();
            final boolean isDefaultEstimateChanged = originalDefaultEstimateState !=
                    updateDefaultEstimateState;

            final boolean originalDefaultInvoiceState = !isEstimateDefault && isInvoiceDefault;
            final boolean updateDefaultInvoiceState =
                    defaultsSwitch.isChecked() && defaultsInvoiceOption.isSelected();
            final boolean isDefaultInvoiceChanged = originalDefaultInvoiceState !=
                    updateDefaultInvoiceState;

            final boolean isDefaultsChanged =
                    isBothDefaultsChanged || isDefaultEstimateChanged || isDefaultInvoiceChanged;
            return isDefaultsChanged;
        }
        return false;
    }

    /**
     * Prompts only for a new contract or for an existing one that has fully loaded. Back is
     * consumed while a prompt is due, even when the dialog is already showing.
     */
    @Override
    public boolean onBackPressed() {
        if ((TextUtils.isEmpty(contractKey) || isDataLoaded()) && hasUnsavedChanges()) {
            if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(UnsavedChangesDialog
                    .class
                    .getName()) == null) {
                final UnsavedChangesDialog dialog = UnsavedChangesDialog.newInstance();
                dialog.setTargetFragment(ContractEditFragment.this, 0);
                dialog.show(getFragmentManager(), UnsavedChangesDialog
                        .class
                        .getName());
            }
            return true;
        }
        return false;
    }

    /**
     * The outcome depends only on the contract's state: an original in document edit mode goes
     * through validateAndSave, and any other contract is removed through saveContract.
     */
    @Override
    public void onDialogConfirmed(int requestCode, int expenseAmount) {
        // The copy dialog is only shown for an original contract; delete and remove never are.
        if (isOriginalContract()) validateAndSave();
        else saveContract();
    }

    /**
     * Discarding changes writes nothing; the host is only told the key.
     */
    @Override
    public void onRevertConfirmed() {
        listener.onContractReverted(contractKey);
    }

    /**
     * Does nothing when validation fails. Outside document edit mode, the contract is edited or
     * created and its default choices are applied under the resulting key. In document edit mode,
     * defaults are left untouched and updateContract chooses between editing a copy and creating
     * one.
     */
    private void validateAndSave() {
        if (ErrorUtils.validate(nameTextLayout, descriptionTextLayout)) {
            ViewUtils.hideKeyboard(getActivity());
            final String name = nameText.getText().toString();
            final String description = descriptionText.getText().toString();

            if (!documentEditMode) {
                final ContractPair createContractPair = createContract(name, description);
                // The key returned by createContract is used, so a new contract gets its defaults
                // under the key just created.
                applyDefaults(createContractPair.getKey());
                listener.onContractSaved(createContractPair.getKey(), (Contract) createContractPair.getValue());
            } else {
                final ContractPair updateContractPair = updateContract(name, description);
                listener.onContractSaved(updateContractPair.getKey(), (Contract) updateContractPair
                        .getValue());
            }
        }
    }

    /**
     * Same validation and save path as the menu's done and create items.
     */
    @Override
    public void onSaveRequested() {
        validateAndSave();
    }

    /**
     * Outside document edit mode, the contract is removed together with the loaded defaults. In
     * document edit mode, only a copy is removed and an original is left as it is; the host is
     * told of a deletion in every case.
     */
    private void saveContract() {
        if (!documentEditMode) contractActions
                .removeContract(contractKey, contractDefaults);
        else {
            if (isCopiedContract()) contractActions.removeContractCopy(contractKey);
        }
        listener.onContractDeleted(contractKey);
    }

    /**
     * Sets each default the options select, and clears a default only when it currently points at
     * this contract. Example: the contract is the invoice default and the user picks Estimate; the
     * estimate default is set to this key and the invoice default is cleared.
     */
    private void applyDefaults(String contractKey) {
        if (isEstimateSelected()) contractActions.setDefaultEstimate(contractKey);
        else {
            if (isEstimateDefault(contractKey)) contractActions.clearDefaultEstimate();
        }
        if (isInvoiceSelected()) contractActions.setDefaultInvoice(contractKey);
        else {
            if (isInvoiceDefault(contractKey)) contractActions.clearDefaultInvoice();
        }
    }

    /**
     * Copies the stored defaults onto the options on the first defaults snapshot. Both wins when
     * the contract holds both roles, and the switch and options are shown if it holds either.
     * Skipped after a restore so the user's unsaved choice survives.
     */
    private void selectDefaultOptions() {
        if (!stateRestored) {
            final boolean isEstimateDefault = isEstimateDefault(contractKey);
            final boolean isInvoiceDefault = isInvoiceDefault(contractKey);
            if (isEstimateDefault && isInvoiceDefault) defaultsBothOption.setSelected(true);
            else if (isEstimateDefault) defaultsEstimateOption.setSelected(true);
            else if (isInvoiceDefault) defaultsInvoiceOption.setSelected(true);
            if (isEstimateDefault || isInvoiceDefault) {
                defaultsSwitch.setChecked(true);
                defaultsInfo.setVisibility(View.VISIBLE);
                defaultsOptionsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The cursor goes to the end of each text; nothing happens when the snapshot mapped to null.
     */
    private void populateFields() {
        if (contract != null) {
            nameText.setText(contract.getName());
            nameText.setSelection(nameText.getText().length());
            descriptionText.setText(contract.getText());
            descriptionText.setSelection(descriptionText.getText().length());
        }
    }

    /**
     * An existing contract is edited in place, and the local object is updated too so that
     * hasUnsavedChanges compares against the saved text afterwards. Otherwise addContract returns
     * the new key and contract.
     */
    private ContractPair createContract(final String name, final String description) {
        if (contract != null) {
            contractActions.editContract(contractKey, name, description);
            contract.setName(name);
            contract.setText(description);
            return new ContractPair(contractKey, contract);
        }
        else return contractActions.addContract(name, description);
    }

    /**
     * A copy is edited in place. For an original, a new copy is added, passing contractKey, and
     * the original is left unchanged. With no loaded contract, a plain new one is added.
     */
    private ContractPair updateContract(final String name, final String description) {
        if (isCopiedContract()) {
            contractActions.editContract(contractKey, name, description);
            contract.setName(name);
            contract.setText(description);
            return new ContractPair(contractKey, contract);
        }
        else if (contract != null) return contractActions.addContractCopy(name, description,
                contractKey);
        else return contractActions.addContract(name, description);
    }

    /**
     * Stays attached but acts only on the first snapshot, so later remote changes do not reset
     * options the user is editing.
     */
    private final ValueEventListener defaultsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (!defaultsLoaded) {
                contractDefaults = (ContractDefaults) DataMapper.fromSnapshot(dataSnapshot, ContractDefaults.class);
                defaultsLoaded = true;
                selectDefaultOptions();
                hideProgressWhenReady();
                FragmentUtils.invalidateOptionsMenu(ContractEditFragment.this);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Same first-snapshot-only pattern for the contract itself, so the fields are filled once and
     * later changes from elsewhere stay out of the form.
     */
    private final ValueEventListener contractListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (!contractLoaded) {
                contract = (Contract) DataMapper.fromSnapshot(dataSnapshot, Contract.class);
                contractLoaded = true;
                populateFields();
                hideProgressWhenReady();
                FragmentUtils.invalidateOptionsMenu(ContractEditFragment.this);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Called by both listeners; only the later of the two passes the check. The reveal waits for
     * the next layout pass after the progress bar is hidden, and the layout listener removes
     * itself first so the reveal runs once.
     */
    private void hideProgressWhenReady() {
        if (isDataLoaded()) {
            progressBarLayout.setProgressVisible(false);
            progressBarLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            progressBarLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            ViewUtils.reveal(contentView);
                            ViewUtils.reveal(defaultsLayout);
                        }

                    });
        }
    }

    /**
     * Stays false for a new contract, because no listener is attached to set the flags.
     */
    public boolean isDataLoaded() {
        return defaultsLoaded && contractLoaded;
    }

    /**
     * Callbacks to the hosting activity
     */
    public interface ContractEditListener {

        /**
         * Notify contract saved and updated
         */
        public void onContractSaved(String contractKey, Contract contract);

        /**
         * Notify unsaved changes were discarded
         *
         * @param contractKey contract key
         */
        public void onContractReverted(String contractKey);

        /**
         * Notify contract deleted
         *
         * @param contractKey contract key
         */
        public void onContractDeleted(String contractKey);
    }
}

/*
 * Lets the user create or edit a contract's name and text, and choose whether it becomes the
 * default contract for estimates, invoices or both. For an existing key it listens to the contract
 * node and the defaults node. Only the first snapshot of each is used: it fills the fields or the
 * option selection, and once both have loaded the progress is hidden and the menu is rebuilt.
 * Save, delete and archive either act directly or go through a dialog whose callback returns here,
 * and the results are reported to the host through ContractEditListener. The option selection is
 * saved in instance state so a later defaults snapshot won't overwrite it.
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
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.data.contracts.Contract;
import com.allator.probuild.app.data.contracts.ContractDefaults;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.ViewUtils;

import app.database.ContractRepository;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.TextInputFormBinding2;
import app.dialog.ConfirmDialogFragment3;
import app.dialog.MessageDialogFragment;
import app.dialog.TitleMessageDialogFragment;
import app.listeners.KeyedValue;
import app.ui.injection.BooleanProvider;
import validation.RequiredFieldValidator;

public class ContractEditFragment extends BaseFormFragment implements
		BooleanProvider, MessageDialogFragment.MessageListener,
		TitleMessageDialogFragment.ConfirmationListener,
		ConfirmDialogFragment3.ConfirmListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Package-private so ContractEditFragmentFieldInjector can set it; it must be set before
	 * onCreate, which reads the current user from it.
	 */
	UserSessionManager appComponent;

	private DatabasePaths dataStore;
	private ContractEditListener listener;
	private ContractRepository contractRepository;
	private TextInputFormBinding2 b;
	private String contractKey;
	/**
	 * The two loaded flags turn true on the first snapshot only and are never reset, so later
	 * database changes don't overwrite what the user typed. selectionRestored is set when instance
	 * state supplied the option selection.
	 */
	private boolean contractLoaded, defaultsLoaded, editMode,
			selectionRestored;
	private DatabaseReference contractQuery, defaultsQuery;
	private Contract contract;
	private ContractDefaults defaults;
	/**
	 * Used only for a brand-new contract outside edit mode, as the toggle's starting state.
	 */
	private boolean defaultToggleEnabled;

	/**
	 * Edit-mode save. There are three cases. A loaded copy (copiedFrom set) is updated in place
	 * and returned under the same key. A loaded original is left alone and the repository makes a
	 * copy with the new name and text. With no contract loaded, a new one is created.
	 */
	private KeyedValue buildContractUpdate(String name, String body) {
		if (isCopiedContract()) {
			contractRepository.setNameAndText(contractKey, name, body);
			contract.setName(name);
			contract.setText(body);
			return new KeyedValue(contractKey, contract);
		} else if (contract != null)
			return contractRepository.copyContract(name, body, contractKey);
		else
			return contractRepository.createContract(name, body);
	}

	/**
	 * Runs from both listeners, but acts only when both loads are done. Layout transitions are
	 * turned on only after the next layout pass, so the changes made while loading are laid out
	 * without them.
	 */
	private void showLoadedForm() {
		if (isLoaded()) {
			b.progressBar.setProgressVisible(false);
			b.progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removes itself so the transitions are enabled once, not on every
							// layout.
							b.progressBar.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
							ViewUtils.enableLayoutTransitions(b.detailsLayout);
							ViewUtils.enableLayoutTransitions(b.optionsLayout);
						}
					});
		}
	}

	/**
	 * Outside edit mode, the contract is deleted along with the loaded defaults (null if they
	 * never loaded). In edit mode, only a copy is deleted. An original in edit mode is not deleted
	 * here, but the host is still told.
	 */
	private void deleteContract() {
		if (!editMode)
			contractRepository.deleteContract(contractKey, defaults);
		else if (isCopiedContract())
			contractRepository.deleteContractCopy(contractKey);
		listener.onContractDeleted(contractKey);
	}

	/**
	 * A contract counts as a copy exactly when copiedFrom is non-null; isEditingOriginal is the
	 * edit-mode complement of this.
	 */
	private boolean isCopiedContract() {
		return contract != null && contract.getCopiedFrom() != null;
	}

	private boolean isEditingOriginal() {
		return editMode && contract != null && contract.getCopiedFrom() == null;
	}

	private boolean hasEstimateDefault(String contractKey) {
		return defaults != null
				&& TextUtils.equals(contractKey, defaults.getEstimate());
	}

	/**
	 * True for the Estimate option or for Both, and only while the toggle is on. For example,
	 * toggle on with titleView selected makes both this and isInvoiceSelected true.
	 */
	private boolean isEstimateSelected() {
		return b.toggle.isChecked()
				&& (b.subtitleView.isSelected() || b.titleView.isSelected());
	}

	private boolean hasInvoiceDefault(String contractKey) {
		return defaults != null
				&& TextUtils.equals(contractKey, defaults.getInvoice());
	}

	private boolean isInvoiceSelected() {
		return b.toggle.isChecked()
				&& (b.valueView.isSelected() || b.titleView.isSelected());
	}

	/**
	 * Text is compared with the loaded contract, or with empty strings for a new one. Each option
	 * is an XOR of the stored default state and the on-screen choice. For example, if the contract
	 * is the estimate default only and the user picks Both, changedEstOption is true ^ false, so
	 * it counts as a change. Without defaults, only the text is compared.
	 */
	private boolean hasUnsavedChanges() {
		String prevName = contract != null ? contract.getName() : "";
		String prevBody = contract != null ? contract.getText() : "";
		boolean changed = !TextUtils.equals(b.emailInput.getText().toString(),
				prevName)
				|| !TextUtils.equals(b.nameInput.getText().toString(), prevBody);
		if (defaults != null) {
			boolean contractEstDefault = hasEstimateDefault(contractKey);
			boolean contractInvDefault = hasInvoiceDefault(contractKey);
			boolean changedBothOption = (contractEstDefault && contractInvDefault) ^ (b.toggle
					.isChecked() && b.titleView.isSelected());
			boolean changedEstOption = (contractEstDefault && !contractInvDefault) ^ (b.toggle
					.isChecked() && b.subtitleView.isSelected());
			boolean changedInvOption = (!contractEstDefault && contractInvDefault) ^ (b.toggle
					.isChecked() && b.valueView.isSelected());
			changed |= changedBothOption || changedEstOption
					|| changedInvOption;
		}
		return changed;
	}

	/**
	 * The three argument keys are read back in onCreate. An empty or null key means a new
	 * contract.
	 */
	public static ContractEditFragment newInstance(String contractKey,
			boolean isEditMode, boolean initDefaultToggle) {

		Bundle args = new Bundle();
		args.putString("EXTRA_CONTRACT_KEY", contractKey);
		args.putBoolean(
				"EXTRA_CONTRACT_DOCUMENT_EDIT_MODE",
				isEditMode);
		args.putBoolean(
				"EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED",
				initDefaultToggle);

		ContractEditFragment fragment = new ContractEditFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// Returns true when leaving is intercepted to confirm discarding unsaved changes.
	@Override
	public boolean handleBackPressed() {
		// An existing contract that is still loading is not intercepted, because there is nothing
		// loaded to compare against. A new contract has an empty key, so it skips this check.
		if ((!TextUtils.isEmpty(contractKey) && !isLoaded())
				|| !hasUnsavedChanges())
			return false;
		// Looking up the tag first keeps a second discard dialog from stacking on a visible one.
		// The method returns true even when there is no fragment manager.
		if (getFragmentManager() != null
				&& getFragmentManager().findFragmentByTag(
						ConfirmDialogFragment3.class.getName()) == null) {
			ConfirmDialogFragment3 fragment = ConfirmDialogFragment3
					.newInstance();
			fragment.setTargetFragment(ContractEditFragment.this, 0);
			fragment.show(getFragmentManager(), ConfirmDialogFragment3.class
					.getName());
		}
		return true;
	}

	/**
	 * Applies only the first snapshot; later updates are ignored while contractLoaded stays true.
	 */
	private final ValueEventListener contractListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot snapshot) {
			if (!contractLoaded) {
				contract = JsonUtils.fromSnapshot(snapshot, Contract.class);
				contractLoaded = true;
				populateFields();
				showLoadedForm();
				FragmentUtils.invalidateOptionsMenu(ContractEditFragment.this);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {

		}
	};

	/**
	 * Like contractListener, it uses only the first snapshot. It applies the stored defaults to
	 * the option views through restoreSelection.
	 */
	private final ValueEventListener defaultsListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot snapshot) {
			if (!defaultsLoaded) {
				defaults = JsonUtils.fromSnapshot(snapshot,
						ContractDefaults.class);
				defaultsLoaded = true;
				restoreSelection();
				showLoadedForm();
				FragmentUtils.invalidateOptionsMenu(ContractEditFragment.this);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {

		}
	};

	/**
	 * Dialog callback that only reports archiving to the host; no database write happens here.
	 */
	@Override
	public void onAccepted() {
		listener.onContractArchived(contractKey);
	}

	public boolean isLoaded() {
		return defaultsLoaded && contractLoaded;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must implement ContractEditListener, or this cast throws
		// ClassCastException.
		listener = (ContractEditListener) context;
	}

	/**
	 * Shows or hides the options card with the toggle. Turning the toggle on with no option
	 * selected picks Both, so a checked toggle always has a choice that isEstimateSelected or
	 * isInvoiceSelected can read.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		b.footerView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		b.card.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		if (isChecked && !b.subtitleView.isSelected()
				&& !b.valueView.isSelected() && !b.titleView.isSelected())
			b.titleView.setSelected(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs appComponent injected before this point. The repository shares these paths.
		dataStore = DatabasePaths.forDocuments(appComponent.getCurrentUser());
		contractRepository = new ContractRepository(dataStore);

		contractKey = FragmentUtils.getArgumentsOrEmpty(this).getString(
				"EXTRA_CONTRACT_KEY");
		editMode = FragmentUtils.getArgumentsOrEmpty(this).getBoolean(
				"EXTRA_CONTRACT_DOCUMENT_EDIT_MODE");
		defaultToggleEnabled = FragmentUtils.getArgumentsOrEmpty(this)
				.getBoolean(
						"EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED");

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_contract_edit, menu);
		DrawableTintUtils.tintMenuIcons(getContext(), menu,
				R.color.menu_item_tint);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		b = TextInputFormBinding2.inflate(inflater, container, false);
		return b.getRoot();
	}

	/**
	 * Detaches both listeners and clears the references so no snapshot reaches a binding whose
	 * view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (contractQuery != null) {
			contractQuery.removeEventListener(contractListener);
			contractQuery = null;
		}
		if (defaultsQuery != null) {
			defaultsQuery.removeEventListener(defaultsListener);
			defaultsQuery = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
		case R.id.action_modify:
			// An original in edit mode is saved only after the user accepts a message dialog. It
			// shares the TitleMessageDialogFragment tag with delete and archive, so only one of
			// these dialogs shows at a time.
			if (isEditingOriginal()) {
				if (getFragmentManager() != null
						&& getFragmentManager().findFragmentByTag(
								TitleMessageDialogFragment.class.getName()) == null) {
					MessageDialogFragment fragment = MessageDialogFragment
							.newInstanceWithMessageId(R.string.message_modify_contract);
					fragment.setTargetFragment(ContractEditFragment.this, 0);
					fragment.show(getFragmentManager(),
							TitleMessageDialogFragment.class.getName());
				}
			} else
				saveContract();
			return true;

		// A copy is deleted only after confirmation through onConfirmed. Any other contract is
		// just reported to the host, with no delete here.
		case R.id.action_delete:
			if (isCopiedContract()) {
				if (getFragmentManager() != null
						&& getFragmentManager().findFragmentByTag(
								TitleMessageDialogFragment.class.getName()) == null) {
					TitleMessageDialogFragment fragment = TitleMessageDialogFragment
							.newInstance(R.string.all_delete,
									R.string.message_delete_copied_contract);
					fragment.setTargetFragment(ContractEditFragment.this, 0);
					fragment.show(getFragmentManager(),
							TitleMessageDialogFragment.class.getName());
				}
			} else
				listener.onContractDeleted(contractKey);
			return true;

		case R.id.action_archive:
			if (getFragmentManager() != null
					&& getFragmentManager().findFragmentByTag(
							TitleMessageDialogFragment.class.getName()) == null) {
				TitleMessageDialogFragment fragment = TitleMessageDialogFragment
						.newInstance(R.string.all_delete,
								R.string.message_archive_contract);
				fragment.setTargetFragment(ContractEditFragment.this, 0);
				fragment.show(getFragmentManager(),
						TitleMessageDialogFragment.class.getName());
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Example: a new contract (empty key) shows only Save. A loaded existing contract shows Modify
	 * plus Archive outside edit mode, or Modify plus Delete in edit mode. While an existing
	 * contract is loading, every item is hidden.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		boolean isLoaded = defaultsLoaded && contractLoaded;
		boolean hasKey = !TextUtils.isEmpty(contractKey);
		menu.findItem(R.id.action_save).setVisible(!hasKey);
		menu.findItem(R.id.action_modify).setVisible(isLoaded && hasKey);
		menu.findItem(R.id.action_archive).setVisible(
				isLoaded && !editMode && hasKey);
		menu.findItem(R.id.action_delete).setVisible(
				isLoaded && editMode && hasKey);
	}

	/**
	 * Saves the three option views' selected state, which the framework does not keep for
	 * setSelected.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_DEFAULT_ESTIMATE_OPTION_SELECTED",
				b.subtitleView.isSelected());
		outState.putBoolean("STATE_DEFAULT_INVOICE_OPTION_SELECTED",
				b.valueView.isSelected());
		outState.putBoolean("STATE_DEFAULT_BOTH_OPTION_SELECTED",
				b.titleView.isSelected());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both inputs are required, and saveContract checks them through focusFirstInvalid.
		b.emailLayout.addValidator(new RequiredFieldValidator(R.string.message_required));
		b.nameLayout.addValidator(new RequiredFieldValidator(R.string.message_required));

		b.toggle.setOnCheckedChangeListener(this);
		b.subtitleView.setOnClickListener(v -> onEstimateClicked(v));
		b.valueView.setOnClickListener(v -> onInvoiceClicked(v));
		b.titleView.setOnClickListener(v -> onBothClicked(v));

		boolean isExisting = !TextUtils.isEmpty(contractKey);
		// Existing contracts wait for both listeners. A new contract has nothing to load, so the
		// progress is hidden and transitions are enabled at once.
		if (isExisting) {
			contractQuery = dataStore.contract(contractKey).ref();
			contractQuery.addValueEventListener(contractListener);
			defaultsQuery = dataStore.defaultContracts().ref();
			defaultsQuery.addValueEventListener(defaultsListener);
		} else {
			b.progressBar.setProgressVisible(false);
			ViewUtils.enableLayoutTransitions(b.detailsLayout);
			ViewUtils.enableLayoutTransitions(b.optionsLayout);
		}
		// On a fresh start for a new contract, the options are shown with the toggle set from the
		// argument, and Both is preselected when it is on. Otherwise the options are hidden in
		// edit mode. The footer and card stay hidden until the toggle or restoreSelection shows
		// them.
		if (savedInstanceState == null && !isExisting && !editMode) {
			b.optionsLayout.setVisibility(View.VISIBLE);
			b.toggle.setChecked(defaultToggleEnabled);
			b.footerView.setVisibility(
					defaultToggleEnabled ? View.VISIBLE : View.GONE);
			b.card.setVisibility(
					defaultToggleEnabled ? View.VISIBLE : View.GONE);
			b.titleView.setSelected(defaultToggleEnabled);
		} else {
			b.optionsLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
			b.footerView.setVisibility(View.GONE);
			b.card.setVisibility(View.GONE);
		}
		ViewUtils.disableFocus(b.scrollView);
	}

	/**
	 * Runs after onViewCreated. Setting selectionRestored keeps restoreSelection from replacing
	 * the saved choice when the defaults arrive.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			b.subtitleView
					.setSelected(savedInstanceState
							.getBoolean("STATE_DEFAULT_ESTIMATE_OPTION_SELECTED"));
			b.valueView.setSelected(savedInstanceState
					.getBoolean("STATE_DEFAULT_INVOICE_OPTION_SELECTED"));
			b.titleView.setSelected(savedInstanceState
					.getBoolean("STATE_DEFAULT_BOTH_OPTION_SELECTED"));
			selectionRestored = true;
		}
	}

	private void onBothClicked(View v) {
		selectBoth();
	}

	private void onEstimateClicked(View v) {
		selectEstimate();
	}

	private void onInvoiceClicked(View v) {
		selectInvoice();
	}

	/**
	 * Goes ahead only when ErrorUtils.focusFirstInvalid returns true for the two layouts. Default
	 * options are written only outside edit mode, which matches the options layout being hidden in
	 * edit mode.
	 */
	private void saveContract() {
		if (ErrorUtils.focusFirstInvalid(b.emailLayout, b.nameLayout)) {
			ViewUtils.hideKeyboardFromActivity(getActivity());
			String name = b.emailInput.getText().toString();
			String body = b.nameInput.getText().toString();
			KeyedValue requestKey = null;
			if (!editMode) {
				requestKey = buildNewContractRequest(name, body);
				applyDefaultsForContract(requestKey.getKey());
				listener.onContractSaved(requestKey.getKey(),
						(Contract) requestKey.getValue());
			} else {
				requestKey = buildContractUpdate(name, body);
				listener.onContractSaved(requestKey.getKey(),
						(Contract) requestKey.getValue());
			}
		}
	}

	/**
	 * The parameter hides the field, so the default checks use the saved contract's key. Example:
	 * toggle off and the key is the estimate default, so the estimate default is cleared. Toggle
	 * on with Invoice selected sets the invoice default and clears the estimate default if it
	 * pointed at this key.
	 */
	private void applyDefaultsForContract(String contractKey) {
		if (isEstimateSelected())
			contractRepository.setEstimateDefault(contractKey);
		else if (hasEstimateDefault(contractKey))
			contractRepository.clearEstimateDefault();
		if (isInvoiceSelected())
			contractRepository.setInvoiceDefault(contractKey);
		else if (hasInvoiceDefault(contractKey))
			contractRepository.clearInvoiceDefault();
	}

	/**
	 * Maps the stored defaults to one option view, with Both when the key is default for both. If
	 * it is any default, the toggle is turned on, which also fires onCheckedChanged, and the card
	 * is shown.
	 */
	private void restoreSelection() {
		if (!selectionRestored) {
			boolean isDefaultEstimate = hasEstimateDefault(contractKey);
			boolean isDefaultInvoice = hasInvoiceDefault(contractKey);
			if (isDefaultEstimate && isDefaultInvoice)
				b.titleView.setSelected(true);
			else if (isDefaultEstimate)
				b.subtitleView.setSelected(true);
			else if (isDefaultInvoice)
				b.valueView.setSelected(true);
			if (isDefaultEstimate || isDefaultInvoice) {
				b.toggle.setChecked(true);
				b.footerView.setVisibility(View.VISIBLE);
				b.card.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * selectBoth, selectEstimate and selectInvoice each leave exactly one of the three option
	 * views selected.
	 */
	private void selectBoth() {
		b.subtitleView.setSelected(false);
		b.valueView.setSelected(false);
		b.titleView.setSelected(true);
	}

	private void selectEstimate() {
		b.subtitleView.setSelected(true);
		b.valueView.setSelected(false);
		b.titleView.setSelected(false);
	}

	private void selectInvoice() {
		b.subtitleView.setSelected(false);
		b.valueView.setSelected(true);
		b.titleView.setSelected(false);
	}

	/**
	 * Does nothing when the snapshot gave no contract. Otherwise it fills both inputs and puts
	 * each cursor at the end of its text.
	 */
	private void populateFields() {
		if (contract != null) {
			b.emailInput.setText(contract.getName());
			TextInputEditText emailInput = b.emailInput;
			emailInput.setSelection(emailInput.getText().length());
			b.nameInput.setText(contract.getText());
			TextInputEditText nameInput = b.nameInput;
			nameInput.setSelection(nameInput.getText().length());
		}
	}

	/**
	 * Non-edit save. A loaded contract is renamed and re-texted in place under its existing key.
	 * Otherwise a new contract is created, and its returned key is used for the defaults.
	 */
	private KeyedValue buildNewContractRequest(String name, String body) {
		if (contract != null) {
			contractRepository.setNameAndText(contractKey, name, body);
			contract.setName(name);
			contract.setText(body);
			return new KeyedValue(contractKey, contract);
		} else
			return contractRepository.createContract(name, body);
	}

	@Override
	public void onConfirmed(int titleId, int messageId) {
		deleteContract();
	}

	@Override
	public void onDismissConfirmed() {
		saveContract();
	}

	/**
	 * Implemented by the host activity and cast in onAttach. Every save, archive and delete ends
	 * in one of these calls.
	 */
	public interface ContractEditListener {
		void onContractSaved(String contractKey, Contract contract);

		void onContractArchived(String contractKey);

		void onContractDeleted(String contractKey);
	}
}

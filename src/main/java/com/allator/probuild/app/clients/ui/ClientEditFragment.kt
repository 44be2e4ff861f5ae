/*
 * Edits one client record through a form backed by a fragment-scoped AddressViewModel. Every text
 * change is pushed into the view model, and each stateChanges emission redraws the fields,
 * location and notes. Importing from the address book first asks for READ_CONTACTS, then opens the
 * contact picker and copies the chosen contact into the view model. Dialog and location-picker
 * results come back through channels registered in onCreate, while the view listeners and
 * observers are wired in onViewCreated. On a successful save, returnResult publishes the record
 * and either pops the back stack or finishes the activity.
 */
package com.allator.probuild.app.clients.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.allator.probuild.R
import com.allator.probuild.app.location.ui.LocationPickerFragment
import com.allator.probuild.app.util.PermissionUtil
import com.allator.probuild.app.util.ViewUtils
import app.contacts.ContactReader
import app.databinding.MapFormBinding
import app.ui2.navigateSafely
import app.ui2.setupToolbar
import model.ListEntry
import app.ui.bind.MapBinder
import app.lifecycle2.BooleanResultChannel
import app.lifecycle2.SerializableResultChannel
import app.viewdata.client.ClientViewData
import app.ui.viewmodel.AddressViewModel

class ClientEditFragment : BaseClientEditFragment() {
    /**
     * Launchers are created as property initializers because the Activity Result API requires
     * registration before the fragment starts.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        onContactsPermissionResult(isGranted)
    }

    /**
     * Runs after the permission was granted and the user picked a contact. Only non-null contact
     * fields are forwarded, so missing ones leave the current values untouched.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickContact()) { uri ->

        val context = requireContext()
        // A null result skips the whole apply block and changes nothing.
        val contactData = ContactReader.readContact(context, uri)

        contactData?.apply {
            fullName?.let(getViewModel()::updateName)
            email?.let(getViewModel()::updateEmail)
            // The contact's mobile number goes to the secondary phone and the home number to the
            // main phone.
            mobilePhone?.let(getViewModel()::updateSecondaryPhone)
            homePhone?.let(getViewModel()::updatePhone)
            // The address goes through searchAddress instead of being set directly.
            address?.let(getViewModel()::searchAddress)
            notes?.let(getViewModel()::updateNotes)
        }
    }
    /**
     * The instance is scoped to this fragment, so the same one is returned across view
     * recreations.
     */
    private val addressViewModel by viewModels<AddressViewModel>()

    private fun getViewModel(): AddressViewModel {
        return addressViewModel
    }

    /**
     * On refusal, a snackbar offers to open the app settings. If the view is already gone, nothing
     * is shown.
     */
    private fun onContactsPermissionResult(granted: Boolean) {
        if (granted) {
            pickImageLauncher.launch(null)
        } else {
            binding?.coordinatorLayout?.let { root ->
                Snackbar.make(root, R.string.auth_contact_permission, Snackbar.LENGTH_LONG)
                        .setAction(R.string.app_open_settings) {
                            openAppSettings()
                        }.show()
            }
        }
    }

    private fun openAppSettings() {
        PermissionUtil.openAppSettings(context)
    }

    // binding
    private var binding: MapFormBinding? = null
    /**
     * Holds the latest emitted state, read by confirmDiscardOrExit. It is null until the first
     * emission.
     */
    private var viewData: ClientViewData? = null
    /**
     * Wraps mapView and is cleared together with the binding in onDestroyView.
     */
    private var mapHelper: MapBinder? = null

    private fun bindLocation(viewData: ClientViewData) {
        val location = viewData.sections.address.location

        // An empty address text hides the status line instead of showing a blank row.
        if (location.address.text.length > 0) {
            binding?.statusText?.text = location.address.text
            binding?.statusText?.visibility = View.VISIBLE
        } else {
            binding?.statusText?.visibility = View.GONE
        }

        binding?.saveButton?.text = location.changeButtonText
        binding?.cancelButton?.text = location.removeButtonText
        // A null or empty label hides its button entirely (neither shows while the address is not editable).
        binding?.saveButton?.visibility = if (location.changeButtonText.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding?.cancelButton?.visibility = if (location.removeButtonText.isNullOrEmpty()) View.GONE else View.VISIBLE
        mapHelper?.setInfo(location)
    }

    /**
     * Each layout is filled from a different field than its name suggests: addressLayout shows
     * name, nameLayout email, phoneLayout mobilePhone and emailLayout homePhone. This matches the
     * watchers in onViewCreated.
     */
    private fun bindFieldHints(viewData: ClientViewData) {
        binding?.addressLayout?.hint = viewData.sections.information.name.label
        binding?.addressInput?.setTextIfChanged(viewData.sections.information.name.text)
        binding?.addressLayout?.error = viewData.sections.information.name.error
        binding?.nameLayout?.hint = viewData.sections.information.email.label
        binding?.nameInput?.setTextIfChanged(viewData.sections.information.email.text)
        binding?.phoneLayout?.hint = viewData.sections.information.mobilePhone.label
        binding?.phoneInput?.setTextIfChanged(viewData.sections.information.mobilePhone.text)
        binding?.emailLayout?.hint = viewData.sections.information.homePhone.label
        binding?.emailInput?.setTextIfChanged(viewData.sections.information.homePhone.text)
    }

    /**
     * The notes field gets the same hint-and-text binding as the other sections.
     */
    private fun bindNotes(viewData: ClientViewData) {
        val notes = viewData.sections.other.notes
        binding?.notesLayout?.hint = notes.label
        binding?.notesInput?.setTextIfChanged(notes.text)
    }

    /**
     * Setting text fires the field's TextWatcher, which writes back into the view model. Skipping
     * equal text stops each state emission from echoing an update for every field.
     */
    private fun TextView.setTextIfChanged(value: String) {
        if (this.text.toString() != value) {
            this.text = value
        }
    }

    /**
     * A result is published to the channel only when locationResult holds a record.
     */
    private fun returnResult() {
        val clientRecord = getViewModel().locationResult.value
        if (clientRecord != null) {
            SerializableResultChannel(ClientEditFragment::class)
                .publish(parentFragmentManager, clientRecord)
        }

        // popBackStack returns false when there is no destination to pop back to. The result then
        // goes to the calling activity: with a record, RESULT_OK plus the record under
        // "EXTRA_CLIENT_RECORD"; without one, RESULT_CANCELED and no data.
        if (!findNavController().popBackStack()) {
            val resultCode = if (clientRecord != null) Activity.RESULT_OK else Activity.RESULT_CANCELED
            val data = clientRecord?.let { Intent().putExtra("EXTRA_CLIENT_RECORD", it) }
            requireActivity().setResult(resultCode, data)
            requireActivity().finish()
        }
    }

    /**
     * Shared by the toolbar navigation button and the back-press callback.
     */
    private fun confirmDiscardOrExit() {
        ViewUtils.hideKeyboard(binding?.root)
        // A null viewData, before the first state arrives, counts as no unsaved changes and exits
        // immediately.
        if (viewData?.state?.hasUnsavedChanges == true) {
            navigateSafely(ClientDirections.actionToEdit())
            return
        }
        returnResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // These channel observers are bound to the fragment's own lifecycle, not the view's.
        BooleanResultChannel(ClientEditDiscardDialog::class).observe(parentFragmentManager, this) { discard ->
            if (discard == true) {
                getViewModel().deleteAddress()
            }
        }

        // A true answer from the delete dialog calls submit, not a delete method.
        BooleanResultChannel(ClientEditDeleteDialog::class).observe(parentFragmentManager, this) { discard ->
            if (discard == true) {
                getViewModel().submit()
            }
        }

        SerializableResultChannel(LocationPickerFragment::class).observe(parentFragmentManager, this) { result ->
            val location = result as ListEntry
            // latitude and longitude are passed as null when the picked entry has no latLng.
            getViewModel().updateAddress(location.text, location.latLng?.latitude, location.latLng?.longitude)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is kept nullable because it only exists between onCreateView and
        // onDestroyView, and every access uses safe calls.
        binding = MapFormBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the references keeps the fragment from holding destroyed views while it sits on
        // the back stack.
        mapHelper = null
        binding = null
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.order_fragment, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The item with id menu_order_edit opens the delete flow, whose answer is handled by
            // the ClientEditDeleteDialog channel.
            R.id.menu_order_edit -> {
                navigateSafely(ClientDirections.actionToDelete())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        binding?.footer?.toolbar?.apply {
            setupToolbar(this)
            setNavigationOnClickListener { confirmDiscardOrExit() }
        }
        // Starts the contact import: permission request, then onContactsPermissionResult, then the
        // contact picker.
        binding?.submitButton?.setOnClickListener {
            requestContactsPermission()
        }
        binding?.resetButton?.setOnClickListener {
            getViewModel().cancel()
        }
        binding?.addressInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The view model is updated after every edit, including edits made by setTextIfChanged
            // when the text really differs.
            override fun afterTextChanged(editable: Editable?) {
                getViewModel().updateName(editable.toString())
            }
        })
        binding?.nameInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                getViewModel().updateEmail(editable.toString())
            }
        })
        binding?.phoneInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                getViewModel().updateSecondaryPhone(editable.toString())
            }
        })
        // emailInput carries the homePhone text and feeds updatePhone.
        binding?.emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                getViewModel().updatePhone(editable.toString())
            }
        })
        binding?.notesInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                getViewModel().updateNotes(editable.toString())
            }
        })
        // saveButton shows the location's change label and cancelButton its remove label, as set
        // in bindLocation.
        binding?.saveButton?.setOnClickListener {
            navigateSafely(ClientDirections.actionToDetails())
        }
        binding?.cancelButton?.setOnClickListener {
            getViewModel().refresh()
        }
        // mapHelper stays null when the layout has no mapView. bindLocation then skips the map
        // info.
        mapHelper = binding?.mapView?.let(::MapBinder)
        // Each emission rebinds all sections before storing viewData, then sets the title and
        // hides the progress bar.
        getViewModel().stateChanges.observe(viewLifecycleOwner) { stateData ->
            bindFieldHints(stateData)
            bindLocation(stateData)
            bindNotes(stateData)
            viewData = stateData
            binding?.footer?.toolbar?.setTitle(stateData.title)
            binding?.progressBar?.setProgressVisible(false)
        }
        // False values are ignored, so only a successful save leaves the screen.
        getViewModel().saveSuccess.observe(viewLifecycleOwner) { saveSuccess ->
            if (saveSuccess) {
                returnResult()
            }
        }
        // Enabled from the start and scoped to the view lifecycle, so every back press goes
        // through the unsaved-changes check while this view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            confirmDiscardOrExit()
        }
        ViewUtils.disableFocus(binding?.scrollView)
        ViewUtils.enableLayoutTransitions(binding?.headerLayout)
    }

    /**
     * The answer arrives in onContactsPermissionResult through permissionLauncher.
     */
    private fun requestContactsPermission() {
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }
}

/*
 * Edits an outgoing email's recipient, subject, message and copy-to-company flag, then hands the
 * edited data back to the previous screen. onCreate parses the navigation arguments; onViewCreated
 * wires the toolbar, buttons, validators and switch, prefills the fields on first creation and
 * registers for auth callbacks, which onDestroyView removes. The user and team profiles from those
 * callbacks decide whether a button leads to saving or to a team-setup dialog. Saving writes the
 * field values into the argument's composerData, puts it on the previous back stack entry's
 * savedStateHandle and navigates up.
 */
package com.allator.probuild.app.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.model.users.UserListItem
import com.allator.probuild.app.data.users.UserPermissions
import com.allator.probuild.app.ui.AuthActivity
import com.allator.probuild.app.util.ErrorUtils
import com.allator.probuild.app.util.FragmentUtils
import com.allator.probuild.app.util.ViewUtils

import app.databinding.FormLayoutBinding
import app.dialog.TextInputDialogFragment
import app.injection.AppSettings
import app.events.TeamSummary
import validation.OptionalFieldValidator
import validation.RequiredFieldValidator

import javax.inject.Inject

class EmailComposerFragment : InjectableFragment(), AuthActivity.AuthStateListener, TextInputDialogFragment.Callback {
    @Inject
    lateinit var appSettings: AppSettings

    /**
     * Assigned in onCreate; being lateinit, any read before onCreate throws.
     */
    private lateinit var fragmentArgs: EmailComposerFragmentArgs
    /**
     * Stays null until the first team callback, and while null needsTeamSetup is true.
     */
    private var teamProfile: TeamSummary? = null
    /**
     * While null, showTeamAdminDialog does nothing at all.
     */
    private var userProfile: UserListItem? = null
    private var binding: FormLayoutBinding? = null
    /**
     * Created in onViewCreated and switched between optional and required by the copy-to-company
     * switch.
     */
    private var emailRule: OptionalFieldValidator? = null

    // Setup is needed until the team has decrypted info that includes an email
    private val needsTeamSetup: Boolean
        get() = teamProfile?.decryptedInfo == null || teamProfile?.hasEmail() == false

    /**
     * The entered text is ignored; the dialog's callback only retries the save, which validates
     * the fields again.
     */
    override fun onTextEntered(teamEmail: String?) {
        saveAndReturn()
    }

    override fun onUserAccountChanged(userProfile: UserListItem) {
        this.userProfile = userProfile
        // The confirm button is shown only to team admins; the View.GONE path hides it otherwise.
        binding?.confirmButton?.visibility = if (userProfile.isTeamAdmin) View.VISIBLE else View.GONE
    }

    override fun onPermissionsChanged(permissions: UserPermissions?) {}

    override fun onTeamDataChanged(teamProfile: TeamSummary) {
        this.teamProfile = teamProfile
        // With no decrypted info, or info without an email, the field shows the
        // team_subscribe_header string instead of an address.
        binding?.nameInput?.setText(if(needsTeamSetup) getString(R.string.team_subscribe_header) else teamProfile.decryptedInfo.email)
    }

    private fun onProfileClick(view: View) {
        openProfileOrSetup()
    }

    private fun onTeamSwitchChanged(button: CompoundButton, checked: Boolean) {
        // Persisted so the next opening of the composer starts with the same switch state.
        appSettings.sendCopyToCompanyEmail = checked
        emailRule?.setOptional(checked)
        with(binding) {
            this?.notesLayout?.hint =
                getString(if (checked) R.string.send_email_to_subcontractor else R.string.send_email_to_contractor)
            // Validation reruns only if live validation is already on, so the new rule updates an
            // existing error without flagging an untouched field.
            if (this?.notesLayout?.isLiveValidationEnabled == true) this?.notesLayout?.validate()
        }
    }

    private fun openProfileOrSetup() {
        if (needsTeamSetup) {
            showTeamAdminDialog(false)
        } else {
            startActivity(NavigationActivity.createBusinessProfileIntent(requireContext()))
        }
    }

    private fun navigateUp(view: View) {
        findNavController().navigateUp()
    }

    private fun onTeamClick(view: View) {
        if (needsTeamSetup) {
            showTeamAdminDialog(true)
        } else {
            saveAndReturn()
        }
    }

    private fun saveAndReturn() {
        // The save goes ahead only when focusFirstInvalid returns true for the recipient, subject
        // and message layouts.
        if (ErrorUtils.focusFirstInvalid(
                binding?.notesLayout,
                binding?.phoneLayout,
                binding?.emailLayout
            )
        ) {
            ViewUtils.hideKeyboardFromActivity(activity)
            // The argument object is changed in place and then handed back as the result.
            val composerData = fragmentArgs.composerData

            // Only the recipient is trimmed; the subject and message keep their whitespace.
            composerData.emailTo = binding?.notesInput?.text.toString().trim()
            composerData.emailSubject = binding?.phoneInput?.text.toString()
            composerData.emailMessage = binding?.emailInput?.text.toString()
            composerData.sendCopyToCompanyEmail = binding?.switchCompat?.isChecked == true
            // The previous screen reads the result under this class's name; with no previous entry
            // nothing is stored, but navigateUp still runs.
            findNavController().previousBackStackEntry
                ?.savedStateHandle
                ?.set(EmailComposerFragment::class.java.name, composerData);
            findNavController().navigateUp()
        }
    }

    private fun showTeamAdminDialog(requestSetupCallback: Boolean) {
        // If the user profile or its userData is null, neither the dialog nor the toast appears.
        userProfile?.userData?.run {
            if (isTeamAdmin) {
                // The tag lookup keeps repeated taps from stacking a second dialog.
                if (parentFragmentManager.findFragmentByTag(TextInputDialogFragment::class.java.name) == null) {
                    // The target fragment lets the dialog call back into onTextEntered.
                    TextInputDialogFragment.newInstance(requestSetupCallback)
                        .apply { setTargetFragment(this@EmailComposerFragment, 0) }
                        .show(parentFragmentManager, TextInputDialogFragment::class.java.name)
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    R.string.team_admin_permission_denied,
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fragment cannot work, so it fails at once.
        fragmentArgs = EmailComposerFragmentArgs.fromBundle(
            arguments ?: throw IllegalStateException("Must use with nav graph")
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FormLayoutBinding.inflate(inflater)
        return binding?.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with addStateListener at the end of onViewCreated, so callbacks stop once the
        // views are gone.
        AuthActivity.requireAuthActivity(requireActivity()).removeStateListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sendToBoss = appSettings.sendCopyToCompanyEmail
        with(binding) {
            this?.includedToolbar?.toolbar?.apply {
                title = getString(R.string.email_composer)
                setNavigationIcon(R.drawable.ic_keyboard_arrow_left_24dp)
                navigationIcon?.setTint(Color.WHITE)
                setNavigationOnClickListener { view -> navigateUp(view) }
            }

            this?.cancelButton?.setOnClickListener { view -> onTeamClick(view) }
            this?.confirmButton?.setOnClickListener { view -> onProfileClick(view) }

            // Must exist before addValidator uses it and before the switch listener can call
            // setOptional.
            emailRule = OptionalFieldValidator(R.string.send_email_optional, sendToBoss)

            this?.notesLayout?.hint =
                getString(if (sendToBoss) R.string.send_email_to_subcontractor else R.string.send_email_to_contractor)
            this?.notesLayout?.addValidator(emailRule)

            this?.phoneLayout?.addValidator(RequiredFieldValidator(R.string.field_is_required))

            this?.emailLayout?.addValidator(RequiredFieldValidator(R.string.field_is_required))
            // Set before the listener is attached, so seeding the switch does not write back to
            // appSettings.
            this?.switchCompat?.isChecked = sendToBoss
            this?.switchCompat?.setOnCheckedChangeListener { button, checked ->
                onTeamSwitchChanged(
                    button,
                    checked
                )
            }
            // Prefill only on first creation; after recreation the views restore their own text.
            if (savedInstanceState == null) {
                this?.notesInput?.setText(this@EmailComposerFragment.fragmentArgs.composerData.emailTo)
                this?.phoneInput?.setText(this@EmailComposerFragment.fragmentArgs.composerData.emailSubject)
                this?.emailInput?.setText(this@EmailComposerFragment.fragmentArgs.composerData.emailMessage)
                if (this@EmailComposerFragment.fragmentArgs.composerData.failedWorkflow) {
                    this?.notesLayout?.error = getString(R.string.url_required)
                    // This runs after the listener is attached, so unchecking a checked switch
                    // also saves false to appSettings and makes the recipient required.
                    this?.switchCompat?.isChecked = false
                    this?.switchCompat?.visibility = View.GONE
                }
                // With no recipient yet, focus goes to the recipient field.
                if (this@EmailComposerFragment.fragmentArgs.composerData.emailTo.isNullOrEmpty()) {
                    this?.notesInput?.requestFocus()
                    FragmentUtils.setSoftInputHidden(this@EmailComposerFragment)
                }
            }

            ViewUtils.enableLayoutTransitions(binding?.contentLayout)
        }
        // Registered last, once the binding and validators are ready, since callbacks write into
        // the views.
        AuthActivity.requireAuthActivity(requireActivity()).addStateListener(this)
    }
}

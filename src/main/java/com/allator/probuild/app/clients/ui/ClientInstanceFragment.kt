/*
 * Shows one client's details: it reads a client id from the fragment arguments, inflates a view
 * binding, and fills the primary, contact and extra cards from the view model's viewData LiveData.
 * Each emission rebinds every card, sets the toolbar title, toggles the action layout and hides
 * progress. A second LiveData closes the screen. args must be set in onCreate before the details
 * button can navigate.
 */
package com.allator.probuild.app.clients.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.allator.probuild.R
import com.allator.probuild.app.clients.model.ClientInstanceViewModel
import com.allator.probuild.app.util.ViewUtils
import dagger.hilt.android.AndroidEntryPoint
import f8.ClientInstanceBinding
import o8.NavigationHelper
import oc.ClientEvent
import r7.MapHelper

@AndroidEntryPoint
class ClientInstanceFragment : Fragment() {

    private val viewModel: ClientInstanceViewModel by viewModels()
    /**
     * Set in onCreateView; every access uses safe calls, so binding steps are skipped while it is
     * null.
     */
    private var binding: ClientInstanceBinding? = null
    private var mapHelper: MapHelper? = null
    /**
     * Holds the most recent ClientEvent delivered by the viewData observer.
     */
    private var viewData: ClientEvent? = null
    /**
     * Assigned in onCreate, before any view exists; navigateToDetails reads clientId from it.
     */
    private lateinit var args: ClientInstanceArgs

    private fun onNavigateClick(view: View) {
        navigateToDetails()
    }

    private fun navigateToDetails() {
        NavigationHelper.navigate(this,
            ClientInstanceFragmentDirections.actionDetails(args.clientId))
    }

    /**
     * Both null and "" show the value_not_set string, so an unset phone number reads as the
     * placeholder rather than a blank field.
     */
    private fun setTextOrDefault(textView: TextView, value: String?) {
        textView.text =
            if (value.isNullOrEmpty()) getString(R.string.value_not_set) else value
    }

    private fun bindPrimary(viewData: ClientEvent) {
        val primary = viewData.details.primarySection.primary

        // Bind primary data to primary card
        binding?.primaryLabel?.text = primary.entry.label
        binding?.primaryValue?.apply {
            setTextOrDefault(this, primary.entry.value)
        }

        // Skipped when mapHelper is null, which happens when the layout has no mapView.
        mapHelper?.bind(primary)
    }

    private fun bindContacts(viewData: ClientEvent) {
        val contacts = viewData.details.contacts

        // bind contacts to contact card
        binding?.contactNameLabel?.text = contacts.contactName.label
        binding?.contactNameValue?.apply {
            setTextOrDefault(this, contacts.contactName.value)
        }
        binding?.phoneLabel?.text = contacts.phone.label
        binding?.phoneValue?.apply {
            setTextOrDefault(this, contacts.phone.value)
        }
        binding?.emailLabel?.text = contacts.email.label
        binding?.emailValue?.apply {
            setTextOrDefault(this, contacts.email.value)
        }
        binding?.mobileLabel?.text = contacts.mobile.label
        binding?.mobileValue?.apply {
            setTextOrDefault(this, contacts.mobile.value)
        }
    }

    private fun bindExtra(viewData: ClientEvent) {
        val extra = viewData.details.extraSection.extra

        // bind extra to extra card
        binding?.extraLabel?.text = extra.label
        binding?.extraValue?.apply {
            setTextOrDefault(this, extra.value)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty Bundle when the fragment has no arguments.
        args = ClientInstanceArgs.fromBundle(arguments ?: Bundle())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        ClientInstanceBinding.inflate(inflater, container, false).also {
            // Kept so the bind methods can reach views; attachToParent is false because the
            // fragment manager adds the root view itself.
            binding = it
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.toolbarLayout?.toolbar?.let { NavigationHelper.setupToolbar(this, it) }

        binding?.detailsButton?.setOnClickListener(::onNavigateClick)
        mapHelper = binding?.mapView?.let { MapHelper(it) }

        //view model setup
        viewModel.viewData.observe(viewLifecycleOwner) {
            bindContacts(it)
            bindPrimary(it)
            bindExtra(it)
            viewData = it

            binding?.toolbarLayout?.toolbar?.title = it.title

            binding?.actionLayout?.isVisible = it.options.actionVisible
            // The progress layout stays visible until the first event has been bound.
            binding?.progressLayout?.setProgressVisible(false)
        }

        viewModel.closeScreenLiveData.observe(viewLifecycleOwner) {
            // A false value does nothing; for true, the activity finishes only when popBackStack
            // finds no entry to pop.
            if (it && !findNavController().popBackStack()) requireActivity().finish()

        }

        // Applies window insets to contentLayout.
        ViewUtils.applyInsets(this.binding?.contentLayout)
    }
}

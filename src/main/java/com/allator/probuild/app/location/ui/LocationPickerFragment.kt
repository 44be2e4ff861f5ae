/*
 * Runs a location picker screen with a search field and two lists, search suggestions and nearby
 * addresses, both drawn from PlacesViewModel's uiState. Each edit of the field is sent to the view
 * model's search, and each new state is written back into the field, icons, progress bars and
 * adapters. Picking an entry in either list, or tapping the footer while text is present, produces
 * a selection. The fragment publishes that selection to the parent fragment manager through
 * SerializableResultChannel and then pops itself off the back stack. Nearby lookup starts only
 * after the fine-location permission request is granted.
 */
package com.allator.probuild.app.location.ui

import app.database.Analytics
import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.allator.probuild.R
import com.allator.probuild.app.util.PermissionUtil
import com.allator.probuild.app.util.ViewUtils
import androidx.activity.result.contract.ActivityResultContracts
import app.databinding.RecyclerScreenBinding
import androidx.navigation.ui.setupWithNavController
import app.picker.EntryListAdapter
import app.places.PlacesViewModel
import app.lifecycle2.SerializableResultChannel

class LocationPickerFragment : LocationHiltFragment() {

    /**
     * Null until onCreateView inflates the layout; every use goes through safe calls, so state
     * updates that arrive without a view do nothing.
     */
    private var binding: RecyclerScreenBinding? = null

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, as the
     * Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            viewModel.startLocationUpdates()
        } else {
            // When permission is denied, the snackbar offers a shortcut to app settings; with no
            // view, nothing is shown.
            binding?.coordinatorLayout?.let {
                Snackbar.make(it, R.string.location_permission_denied, Snackbar.LENGTH_LONG)
                    .setAction(R.string.app_open_settings) { PermissionUtil.openAppSettings(context) }
                    .show()
            }
        }
    }

    private val viewModel: PlacesViewModel by viewModels<PlacesViewModel>()

    /**
     * Both adapters feed the same selectEntry and differ only in the analytics event they log.
     */
    private val searchAdapter = EntryListAdapter { entry ->
        Analytics.logEvent("location_picker_search_selected")
        viewModel.selectEntry(entry)
    }

    private val nearbyAdapter = EntryListAdapter { entry ->
        Analytics.logEvent("location_picker_nearby_selected")
        viewModel.selectEntry(entry)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer uses the fragment, not its view lifecycle, as owner, which is why every
        // binding access is null-safe.
        viewModel.uiState.observe(this) { viewData ->
            if (viewData == null) return@observe
            // Search input base
            if (binding?.searchInput?.text?.toString() != viewData.query)
                binding?.searchInput?.apply {
                    setText(viewData.query)
                    setSelection(viewData.query.length)
                }

            binding?.fifthIcon?.isVisible = viewData.query.isNotEmpty()

            // First list: Search results
            binding?.firstIcon?.setImageResource(if (viewData.query.isEmpty()) R.drawable.location_search_idle else R.drawable.location_search_active)
            // While searching, the spinner replaces the icon, which stays invisible so the row
            // keeps its layout.
            binding?.firstIcon?.isInvisible = viewData.isSearching
            binding?.firstProgress?.isVisible = viewData.isSearching
            binding?.firstTitle?.text = if (viewData.query.isEmpty()) getString(R.string.location_search_title) else viewData.query
            binding?.secondIcon?.isVisible = viewData.query.isNotEmpty()
            searchAdapter.setItems(viewData.suggestions)

            // Second list: Nearby results
            binding?.thirdIcon?.isInvisible = viewData.isLocating
            // The nearby spinner is removed from layout whenever isLocating is false.
            binding?.secondProgress?.isGone = !viewData.isLocating
            binding?.secondTitle?.text = if (viewData.isLocating) getString(R.string.location_nearby_loading) else getString(R.string.location_nearby_title)
            nearbyAdapter.setItems(viewData.addresses)
        }

        viewModel.selection.observe(this) { selection ->
            SerializableResultChannel(this::class).publish(parentFragmentManager, selection)
            findNavController().popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RecyclerScreenBinding.inflate(inflater, container, false)
        return binding?.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.toolbar?.setupWithNavController(findNavController())

        binding?.searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as an empty query.
                viewModel.search(s?.toString() ?: "")
            }
        })
        binding?.fifthIcon?.setOnClickListener { // Clear search text
            // Clearing goes through the view model; the resulting empty query is written back into
            // the field by the uiState observer.
            viewModel.search("")
        }
        binding?.footerLayout?.setOnClickListener {
            // With an empty field the footer only focuses the input; otherwise the typed query is
            // selected as entered.
            if (binding?.searchInput?.text?.toString().isNullOrEmpty()) {
                ViewUtils.postRequestFocus(binding?.searchInput)
            } else {
                Analytics.logEvent("location_picker_manual_selected")
                viewModel.selectCurrentQuery()
            }
        }

        // First list: Search results
        binding?.secondRecyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.secondRecyclerView?.adapter = searchAdapter
        binding?.secondRecyclerView?.isNestedScrollingEnabled = false

        // Second list: Nearby results
        binding?.layoutBody?.setOnClickListener {
            // Location updates start in the launcher's callback only after this request is
            // granted.
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        binding?.firstRecyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.firstRecyclerView?.adapter = nearbyAdapter
        binding?.firstRecyclerView?.isNestedScrollingEnabled = false

        // Focus on search
        ViewUtils.postRequestFocus(binding?.searchInput)
        ViewUtils.enableLayoutTransitions(binding?.contentLayout)
    }
}

/*
 * Shows a searchable, sectioned list of clients. Tapping a client opens its detail screen, or,
 * when the arguments mark the screen as selecting, returns that client to the calling activity and
 * finishes it. ExportViewModel drives the screen: its stateEvents feed bindViewData and menu
 * invalidation, the search box and clear icon call filterClients, and exportResults yields a file
 * that is shared. The FAB depends on scroll state, view state and the fast-scroll flag, so
 * updateFabVisibility runs whenever any of them changes. A client created through the edit screen
 * comes back through a result channel registered in onCreate.
 */
package com.allator.probuild.app.clients.ui

import adapters.TeamSectionAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SectionedIndexScreenBinding
import app.gates.IntentLauncher
import app.scroll.observeScrollState
import app.scroll.ScrollState
import app.ui.viewmodel.ExportViewModel
import app.ui2.bindViewData
import app.ui2.navigateSafely
import app.ui2.setupToolbar
import app.viewdata.client.ClientListItemViewData
import app.viewdata.client.ClientListViewData
import app.lifecycle2.SerializableResultChannel
import com.allator.probuild.R
import com.allator.probuild.app.common.data.FileMetadata
import com.allator.probuild.app.util.ViewUtils
import app.client.ClientRecord

class ClientListFragment : BaseClientListFragment() {

    /**
     * Set in onCreateView and always read with safe calls, so code that runs while it is null does
     * nothing.
     */
    private var binding: SectionedIndexScreenBinding? = null
    private var listStateLiveData: LiveData<ScrollState>? = null
    /**
     * Assigned in onCreate before the result observer and the click handler read isSelecting;
     * missing arguments fall back to an empty Bundle.
     */
    private lateinit var args: ClientListFragmentArgs
    private var adapter: TeamSectionAdapter? = null

    private val viewModel: ExportViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        args = ClientListFragmentArgs.fromBundle(arguments ?: Bundle())
        setHasOptionsMenu(true)

        // A client created from this screen is handed straight back when picking one
        SerializableResultChannel(
            ClientEditFragment::class
        )
            .observe(parentFragmentManager, this) { clientRecord ->
                if (args.isSelecting) {
                    // The created record is returned only in selecting mode; otherwise the result
                    // is ignored.
                    returnClientRecord(clientRecord as ClientRecord)
                }
            }
    }


    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.export_options, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        SectionedIndexScreenBinding.inflate(inflater, container, false).let {
            binding = it
            return it.root
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.export) {
            viewModel.exportClients()
            true
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu.findItem(R.id.export).isVisible = viewModel.stateEvents.value?.exportButtonText != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // In selecting mode a ClientRecord is rebuilt from the row's key and deprecated location
        // fields. Otherwise only the key is used to navigate.
        adapter = TeamSectionAdapter { occ: ClientListItemViewData ->
            if (args.isSelecting) {
                val record = ClientRecord(
                    clientKey = occ.clientKey,
                    deprecatedAddress = occ.deprecatedAddress,
                    deprecatedLat = occ.deprecatedLat,
                    deprecatedLng = occ.deprecatedLng
                )
                returnClientRecord(record)
            } else {
                openClientDetail(occ.clientKey)
            }
        }.also { it.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT) }

        binding?.apply {
            setupToolbar(appBar.toolbar)

            searchInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable becomes an empty query, which clears the filter just as the
                    // clear icon does.
                    viewModel.filterClients(s?.toString() ?: "")
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            imageView.setOnClickListener {
                viewModel.filterClients("")
            }

            contentHeader.imageView.setImageResource(R.drawable.anim_provider_empty)

            fab.setOnClickListener(View.OnClickListener {
                navigateToNewClient()
            })
            fab.hide()

            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter

            // The LiveData is kept in a field so updateFabVisibility can read the latest scroll
            // state. Any scroll also hides the keyboard.
            listStateLiveData = recyclerView.observeScrollState(viewLifecycleOwner).also {
                it.observe(viewLifecycleOwner) { ss: ScrollState ->
                    if (ss.isScrolling) {
                        ViewUtils.hideKeyboard(searchInput)
                    }
                    updateFabVisibility()
                }
            }

            sectionedIndex.fastScrollEnabled?.observe(viewLifecycleOwner) {
                updateFabVisibility()
            }
        }

        viewModel.stateEvents.observe(viewLifecycleOwner) {
            requireActivity().invalidateOptionsMenu()
            bindViewData(it)
            updateFabVisibility()
        }

        // The result is cast to FileMetadata, and its device path is parsed to a Uri and shared
        // with its content type.
        viewModel.exportResults.observe(viewLifecycleOwner) { fileMeta ->
            fileMeta as FileMetadata
            val intentLauncher = IntentLauncher(requireContext())
            val parseUri = Uri.parse(fileMeta.devicePath)
            intentLauncher.shareSingleFile(parseUri, fileMeta.contentType)
        }

        ViewUtils.disableFocus(binding?.recyclerView)
    }

    // The FAB is extended only at the top of an unfiltered list and hidden while fast scrolling
    private fun updateFabVisibility() {

        // Until both scroll state and view state have a value, the FAB is left as is.
        val scrollState: ScrollState = listStateLiveData?.value ?: return
        val viewState = viewModel.stateEvents.value ?: return
        val fastScrollEnabled = binding?.sectionedIndex?.fastScrollEnabled?.value

        binding?.apply {
            // For example, scrolling up at the top with an empty query extends the FAB, but typing
            // "a" shrinks it even there.
            if (scrollState.isScrollDirectionDown || viewState.searchQuery.isNotEmpty()) {
                fab.shrink()
            } else {
                fab.extend()
            }

            // A fast-scroll flag with no value yet counts as not fast scrolling, so the FAB shows
            // whenever creation is allowed.
            if (fastScrollEnabled != true && viewState.isCreateAllowed) {
                fab.show()
            } else {
                fab.hide()
            }

        }
    }

    private fun navigateToNewClient() {
        navigateSafely(ClientListDirections.actionToClientEdit(null))
    }

    private fun openClientDetail(clientKey: String) {
        navigateSafely(
            ClientListDirections.actionToClientInstance(clientKey)
        )
    }

    private fun returnClientRecord(clientRecord: ClientRecord) {
        requireActivity().apply {
            // The caller reads the client from the "EXTRA_CLIENT_RECORD" extra with RESULT_OK, and
            // finish() then closes the activity.
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("EXTRA_CLIENT_RECORD", clientRecord)
            )
            finish()
        }
    }

    private fun bindViewData(viewData: ClientListViewData) {
        binding?.apply {
            appBar.toolbar.setTitle(viewData.title)
            viewData.empty?.also {
                appBar.root.setExpanded(true, true)
                contentHeader.bindViewData(it)
            }

            // Restoration stays at PREVENT until the first data arrives, so the RecyclerView does
            // not restore a saved scroll position into an empty list. It switches to ALLOW once
            // sections are set.
            adapter?.run {
                setSectionData(viewData)
                setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.ALLOW)
            }

            searchInput.hint = viewData.searchHint
            // setText fires afterTextChanged, which calls filterClients. Writing only when the
            // text differs keeps each state from refiltering again and moving the cursor, and
            // setSelection puts the cursor back at the end.
            if (searchInput.text?.toString() != viewData.searchQuery) {
                searchInput.setText(viewData.searchQuery)
                searchInput.setSelection(viewData.searchQuery.length)
            }
            imageView.visibility = if (viewData.searchQuery.isNotEmpty()) View.VISIBLE else View.GONE

            // Depending on isEmpty, this switches between the empty-state header and the sectioned
            // list.
            ViewUtils.crossFade(
                if (viewData.isEmpty) contentHeader.scrollView else sectionedIndex,
                if (viewData.isEmpty) sectionedIndex else contentHeader.scrollView
            )
            // The progress bar is hidden as soon as any view data has been bound.
            progressBar.setProgressVisible(false)
        }
    }

}

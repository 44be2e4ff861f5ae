/*
 * Shows a searchable, sectioned list of items and either opens an item for editing or, in
 * selecting mode, returns the chosen item to the calling activity as a result. The view model's
 * state drives renderViewData, which fills the toolbar, adapter, search field and empty footer.
 * Scroll state, fast-scroll state and view model state each call updateFab, which decides whether
 * the floating button is extended or shrunk and shown or hidden. Text typed in the search field
 * goes to the view model and comes back through state. Args must be read in onCreate before the
 * click and result callbacks use it; binding, adapter and scroll state live from onCreateView to
 * onDestroyView.
 */
package com.allator.probuild.app.items.ui

import adapters.DocumentSectionAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.app.R
import com.allator.probuild.app.data.items.Item
import com.allator.probuild.app.ui.ItemEditActivity
import com.allator.probuild.app.util.ViewUtils
import app.contract.PassThroughContract
import app.databinding.ExtendedFabListBinding
import app.ui2.bindViewData
import app.ui2.setupToolbar
import items.ItemRecord
import app.scroll.ScrollState
import app.scroll.observeScrollState
import app.itemlist.ItemListViewData
import app.viewmodel.items.ItemSearchViewModel

class ItemListFragment : Hilt_ItemListFragment() {

    /**
     * Set in onCreate and read by the row-click and edit-result callbacks to choose between
     * returning a record and opening the editor.
     */
    private lateinit var args: ItemListFragmentArgs

    /**
     * Non-null only between onCreateView and onDestroyView; every access uses safe calls, so a
     * callback that runs without a view does nothing.
     */
    private var binding: ExtendedFabListBinding? = null

    private var adapter: DocumentSectionAdapter? = null

    private val viewModel: ItemSearchViewModel by viewModels()

    /**
     * The recycler's scroll state, which updateFab reads as a current value rather than receiving
     * it as a parameter.
     */
    private var loadStates: LiveData<ScrollState>? = null

    private fun launchItemEdit() {
        itemEditLauncher.launch(ItemEditActivity.createIntent(requireContext()))
    }

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created.
     * A record is built only in selecting mode and only when the result carries the key extra; the
     * name, description, rate and taxable fields are null if the item extra is missing or is not
     * an Item.
     */
    private val itemEditLauncher = registerForActivityResult(PassThroughContract()) {
        if (it.resultCode == Activity.RESULT_OK) {
            if (args.isSelecting) {
                it.data?.getStringExtra("bareteam.extra.itemKey")?.let { key ->
                    val item = it.data?.getSerializableExtra("bareteam.extra.item") as? Item
                    val itemR =
                        ItemRecord(key, item?.name, item?.description, item?.rate, item?.isTaxable, false)
                    finishWithItemRecord(itemR)
                }
            }
        }
    }

    /**
     * Sets the result on the host activity and finishes the whole activity, not just this
     * fragment.
     */
    private fun finishWithItemRecord(item: ItemRecord) {
        requireActivity().setResult(
            Activity.RESULT_OK,
            Intent().putExtra("EXTRA_ITEM_RECORD", item)
        )
        requireActivity().finish()
    }

    /**
     * Does nothing until both the scroll state and the view state have values, so the button stays
     * hidden as set in onViewCreated. Extent and visibility are decided separately: scrolling up
     * with an empty query, fast scroll off and creation allowed gives an extended, shown button;
     * scrolling down with fast scroll on gives a shrunk, hidden one.
     */
    private fun updateFab() {
        val state = loadStates?.value ?: return
        val viewData = viewModel.state.value ?: return

        val isFastScrollEnabled = binding?.sectionedIndexLayout?.fastScrollEnabled?.value == true

        if (state.isScrollDirectionDown || viewData.searchQuery.isNotEmpty()) {
            binding?.extendedFab?.shrink()
        } else {
            binding?.extendedFab?.extend()
        }

        if (isFastScrollEnabled || !viewData.isCreateAllowed) {
            binding?.extendedFab?.hide()
        } else {
            binding?.extendedFab?.show()
        }
    }

    private fun renderViewData(viewData: ItemListViewData) {
        // Until the data is loaded nothing is rendered, so the progress layout stays visible.
        if (!viewData.isLoaded) return

        binding?.includedHeader?.toolbar?.title = viewData.title

        // When empty data is present, the header is expanded with animation and the footer is
        // bound to it.
        viewData.empty?.let { data ->
            binding?.includedHeader?.root?.setExpanded(true, true)
            binding?.includedFooter?.apply {
                bindViewData(data)
            }
        }

        adapter?.setSectionData(viewData)
        // Allowed once sections exist, so a saved scroll position is restored
        // against real rows, not an empty list.
        adapter?.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.ALLOW

        binding?.searchInput?.hint = viewData.searchHint
        // setText fires the search watcher, which submits the query again; comparing first stops
        // this from repeating once field and state agree. It also leaves the cursor alone while
        // the user types. After an external change, the cursor is moved to the end.
        if (binding?.searchInput?.text?.toString() != viewData.searchQuery) {
            binding?.searchInput?.setText(viewData.searchQuery)
            binding?.searchInput?.setSelection(viewData.searchQuery.length)
        }

        binding?.iconImage?.visibility =
            if (viewData.searchQuery.isNotEmpty()) View.VISIBLE else View.GONE

        // Empty data fades the footer in and the list out; otherwise the list fades in and the
        // footer out.
        val fadeIn = if (viewData.isEmpty) binding?.includedFooter?.scrollView else binding?.sectionedIndexLayout
        val fadeOut = if (viewData.isEmpty) binding?.sectionedIndexLayout else binding?.includedFooter?.scrollView
        ViewUtils.crossFade(fadeIn, fadeOut)

        binding?.progressLayout?.setProgressVisible(false)
    }

    private fun openItemEdit(itemKey: String) {
        startActivity(ItemEditActivity.createIntentWithKey(requireContext(), itemKey))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments become an empty bundle, so fromBundle throws IllegalArgumentException
        // when isSelecting was not passed.
        args = ItemListFragmentArgs.fromBundle(arguments ?: Bundle())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ExtendedFabListBinding.inflate(inflater, container, false)
        return binding?.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // In selecting mode a row click returns that row as a record; otherwise it opens the
        // editor for the row's key.
        adapter = DocumentSectionAdapter(
            onItemClick = {
                if (args.isSelecting) {
                    finishWithItemRecord(
                        ItemRecord(
                            it.itemKey, it.name.text, it.description.text, it.rateValue, it.isTaxable, false
                        )
                    )
                } else {
                    openItemEdit(it.itemKey)
                }
            }
        ).apply {
            // Restoration is held back until renderViewData has set real sections.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
        }

        binding?.includedHeader?.toolbar?.let { setupToolbar(it) }

        binding?.searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Every change, including the setText from renderViewData, submits the full text;
                // null text is sent as an empty string.
                viewModel.submitSearch(s?.toString() ?: "")
            }
        })

        binding?.iconImage?.setOnClickListener {
            // Only the view model is cleared; the field empties when renderViewData sees the
            // differing query.
            viewModel.submitSearch("")
        }

        binding?.includedFooter?.imageView?.setImageResource(R.drawable.saw_blade_up_medium)

        binding?.extendedFab?.setOnClickListener {
            launchItemEdit()
        }
        // Kept hidden until updateFab has both states to decide from.
        binding?.extendedFab?.hide()

        binding?.recyclerView?.layoutManager = LinearLayoutManager(activity)
        binding?.recyclerView?.adapter = adapter

        loadStates = binding?.recyclerView?.observeScrollState(viewLifecycleOwner)

        loadStates?.observe(viewLifecycleOwner) { s ->
            if (s.isScrolling) {
                // Any scrolling hides the keyboard from the search field.
                ViewUtils.hideKeyboard(binding?.searchInput)
            }
            updateFab()
        }
        binding?.sectionedIndexLayout?.fastScrollEnabled?.observe(viewLifecycleOwner) {
            updateFab()
        }

        // searchQuery and isCreateAllowed feed both rendering and the button, so each new state
        // does both.
        viewModel.state.observe(viewLifecycleOwner) {
            renderViewData(it)
            updateFab()
        }

        ViewUtils.disableFocus(binding?.recyclerView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping these after the view is destroyed releases view-bound objects; later callbacks
        // then see null and skip work.
        loadStates = null
        adapter = null
        binding = null
    }

}

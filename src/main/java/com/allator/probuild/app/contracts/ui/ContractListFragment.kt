/*
 * Shows the contracts from ContractListViewModel in a RecyclerView under an app bar and header,
 * with an extendable floating action button for adding a contract. When its arguments say it is
 * selecting, a tapped or newly created contract is returned to the calling activity; otherwise a
 * tap opens that contract in ContractEditActivity. View data from the view model reaches the
 * toolbar, header and adapter through onViewDataChanged, while a scroll-state LiveData built on
 * the RecyclerView drives onPagingStateChanged. Both paths end in updateFab, which waits until
 * both values exist. args is read in onCreate and must be set before any click or result handler
 * runs.
 */
package com.allator.probuild.app.contracts.ui

import com.allator.probuild.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.app.ui.ContractEditActivity
import com.allator.probuild.app.util.ViewUtils
import app.contract.PassThroughContract
import app.databinding.ListWithFabBinding
import flags2.ContractListViewModel
import app.list.ItemListAdapter
import com.allator.probuild.app.records.ContractRecord
import app.scroll.ScrollState
import app.model.ItemList
import app.model.ListItem
import app.scroll.observeScrollState
import app.ui2.bindViewData
import app.ui2.setupToolbar

class ContractListFragment : BaseInjectedContractsFragment() {
    /**
     * Created in onCreateView; every access uses a safe call, so a call made while it is null does
     * nothing.
     */
    private var binding: ListWithFabBinding? = null

    private val viewModel: ContractListViewModel by viewModels()

    private lateinit var args: ContractListFragmentArgs

    /**
     * Kept so updateFab can read the latest scroll state on demand; it stays null until
     * onViewCreated builds it.
     */
    private var pagingState: LiveData<ScrollState>? = null

    private var adapter: ItemListAdapter? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    private val editLauncher = registerForActivityResult(PassThroughContract()) { result ->
        handleEditResult(result)
    }

    /**
     * The activity finishes only for a RESULT_OK result while selecting whose data carries a
     * non-null "EXTRA_CONTRACT_KEY". Any other result leaves the list open.
     */
    private fun handleEditResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            if (args.isSelecting) {
                val key = result.data?.getStringExtra("EXTRA_CONTRACT_KEY")
                if (key != null) {
                    val contractRecord = ContractRecord(
                        key = key,
                        source = false
                    )
                    finishWithResult(
                        contractRecord = contractRecord
                    )
                }
            }
        }
    }

    private fun openEditor() {
        val viewData = viewModel.viewData.value
        // True only for loaded data with no items. Null or still-loading view data gives false.
        val isRoot = viewData?.isLoaded == true && viewData.isEmpty
        val intent = ContractEditActivity.createDefaultToggleIntent(requireContext(), isRoot)
        editLauncher.launch(intent)
    }

    private fun onItemClicked(itemViewData: ListItem) {
        if (args.isSelecting) {
            finishWithResult(ContractRecord(
                key = itemViewData.key,
                source = false
            ))
        } else {
            openContractDetail(itemViewData.key)
        }
    }

    private fun onAddClicked(view: View) {
        openEditor()
    }


    /**
     * The passed state is not used; updateFab reads pagingState's current value instead.
     */
    private fun onPagingStateChanged(state: ScrollState?) {
        updateFab()
    }

    private fun finishWithResult(contractRecord: ContractRecord) {
        // The result is set on the hosting activity, and finish closes the whole screen rather
        // than just this fragment.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_CONTRACT_RECORD", contractRecord))
        requireActivity().finish()
    }

    private fun onViewDataChanged(viewData: ItemList) {
        bindViewData(viewData)
        updateFab()
    }

    private fun updateFab() {
        // Returns early until both LiveData hold a value, so the button stays hidden, as set in
        // onViewCreated, until the first data and scroll state arrive.
        val scrollState = pagingState?.value ?: return
        val viewData = viewModel.viewData.value ?: return

        // Scrolling down shrinks the button to its icon, and scrolling up extends it again;
        // visibility is decided separately by isFabVisible.
        if (scrollState.isScrollDirectionDown) binding?.fab?.shrink()
        else binding?.fab?.extend()

        if (viewData.isFabVisible) binding?.fab?.show()
        else binding?.fab?.hide()
    }

    private fun bindViewData(viewData: ItemList) {
        // Unloaded data leaves the previous contents and the progress bar as they are.
        if (!viewData.isLoaded) return

        binding?.appBar?.toolbar?.title = viewData.title

        val headerModel = viewData.header
        if (headerModel != null) {
            // The app bar is expanded, animated, only when there is a header to show.
            binding?.appBar?.root?.setExpanded(true, true)
            binding?.contentHeader?.let {
                it.bindViewData(headerModel)
            }
        }

        adapter?.submitItems(viewData)
        // Switched from PREVENT, which is set in onViewCreated, only after items are submitted.
        // This makes the RecyclerView restore a saved scroll position against real items, not an
        // empty list.
        adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW

        // An empty list shows the header content in place of the list
        val fadeIn = if (viewData.isEmpty) binding?.contentHeader?.scrollView else binding?.recyclerView
        val fadeOut =
            if (viewData.isEmpty) binding?.recyclerView else binding?.contentHeader?.scrollView
        ViewUtils.crossFade(fadeIn, fadeOut)
        binding?.progressBar?.setProgressVisible(false)
    }

    private fun openContractDetail(contractKey: String) {
        startActivity(
            ContractEditActivity.createContractIntent(
                requireContext(),
                contractKey
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments become an empty Bundle, which makes fromBundle throw because
        // isSelecting is required.
        args = ContractListFragmentArgs.fromBundle(arguments ?: Bundle())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ListWithFabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = ItemListAdapter(onItemClick = this::onItemClicked)
        adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT

        binding?.appBar?.toolbar?.let { setupToolbar(it) }

        binding?.contentHeader?.imageView?.setImageResource(R.drawable.contracts_header_image)
        binding?.fab?.setOnClickListener(this::onAddClicked)
        binding?.fab?.hide()



        val layoutManager = LinearLayoutManager(view.context)
        binding?.recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(DividerItemDecoration(view.context, layoutManager.orientation))

        }
        // Observing the LiveData both delivers scroll changes and keeps it active, so its value
        // stays current for updateFab.
        pagingState = binding?.recyclerView?.observeScrollState(viewLifecycleOwner)?.apply {
            observe(viewLifecycleOwner, this@ContractListFragment::onPagingStateChanged)
        }


        val data = viewModel.viewData
        data.observe(viewLifecycleOwner, this::onViewDataChanged)

        // Applied after the adapter and observers are set up.
        ViewUtils.disableFocus(binding?.recyclerView)
    }
}

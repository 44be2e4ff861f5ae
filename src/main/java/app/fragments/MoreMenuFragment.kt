/*
 * Shows a vertical list of menu entries in a RecyclerView and opens a screen for whichever entry
 * the user taps. The adapter is built once in onCreate with a click callback, and account state
 * from the view model is pushed into it on every change. The view, inflated later, only attaches
 * that existing adapter. Taps flow from the adapter through onItemClicked to navigateTo, which
 * maps each entry to an intent.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.FrameRecyclerBinding
import app.database.UserSessionManager
import app.gates.UserStateViewModel
import app.ui.adapters.MenuAdapter
import app.account.AccountViewData
import com.allator.probuild.app.common.NavigationActivity

class MoreMenuFragment: FragmentContextHolder() {

    enum class MoreMenuItem {
        MyProfile,
        BusinessProfile,
        Users,
        Clients,
        Documents,
        Items,
        Contracts,
        Settings
    }

    companion object {
        fun createInstance(): MoreMenuFragment {
            return MoreMenuFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private var binding: FrameRecyclerBinding? = null

    private val viewModel: UserStateViewModel by viewModels()
    /**
     * Must be assigned before MyProfile is tapped, because navigateTo reads the current user's key
     * from it and reading it while unset throws.
     */
    lateinit var users: UserSessionManager

    private lateinit var moreMenuAdapter: MenuAdapter


    /**
     * Each entry maps to exactly one activity intent, and every list screen here is opened with
     * false as its second argument.
     */
    private fun navigateTo(item: MoreMenuItem) {
        when (item) {
            MoreMenuItem.MyProfile -> startActivity(NavigationActivity.intents.createUserIntent(requireContext(), users.getCurrentUser().userKey))
            MoreMenuItem.BusinessProfile -> startActivity(NavigationActivity.intents.createBusinessProfileIntent(requireContext()))
            MoreMenuItem.Users -> startActivity(NavigationActivity.intents.createTeamIntent(requireContext(), false))
            MoreMenuItem.Clients -> startActivity(NavigationActivity.intents.createClientListIntent(requireContext(), false))
            MoreMenuItem.Documents -> startActivity(NavigationActivity.intents.createReportIntent(requireContext(), false))
            MoreMenuItem.Items -> startActivity(NavigationActivity.intents.createItemListIntent(requireContext(), false))
            MoreMenuItem.Contracts -> startActivity(NavigationActivity.intents.createContractListIntent(requireContext(), false))
            MoreMenuItem.Settings -> startActivity(NavigationActivity.intents.createSettingsIntent(requireContext()))
        }
    }

    private fun onItemClicked(item: MoreMenuItem) {
        navigateTo(item)
    }

    private fun onMenuStateChanged(state: AccountViewData) {
        moreMenuAdapter.updateForAccount(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than in onCreateView so it exists before the first state emission and
        // outlives view recreation; onViewCreated reattaches this same instance.
        moreMenuAdapter = MenuAdapter { item: MoreMenuItem ->
            onItemClicked(item)
        }

        // Observed with the fragment's own lifecycle rather than the view's, since what it updates
        // is the adapter and not any view.
        viewModel.state.observe(this) { state ->
            onMenuStateChanged(state)

        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        binding = FrameRecyclerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding?.recyclerView?.layoutManager = LinearLayoutManager(activity)
        binding?.recyclerView?.adapter = moreMenuAdapter

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no view references while its view is gone; the
        // null-safe calls above tolerate this.
        binding = null
    }
}

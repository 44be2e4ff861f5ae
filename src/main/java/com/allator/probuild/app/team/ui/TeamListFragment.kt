/*
 * Shows a list of team users and lets the person switch to another user. Taps on list items go
 * through the adapter's callback. Tapping the current user only shows a snackbar. For any other
 * user, the view model's selectUser call decides whether to restart into MainActivity. Each
 * TeamListViewData emitted by the view model's state is handed to the adapter. The title, subtitle
 * and empty-state texts open the new user, help and feedback, and settings screens.
 */
package com.allator.probuild.app.team.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import adapter.ItemAdapter
import app.database.UserSessionManager
import app.databinding.NestedListBinding
import app.team.TeamListItemViewData
import app.team.TeamListViewData
import app.ui.viewmodel2.TeamListViewModel
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.NewUserActivity
import javax.inject.Inject

class TeamListFragment : TeamListFragmentBase() {

    private val viewModel: TeamListViewModel by viewModels()
    /**
     * Set in onCreateView; every use goes through a safe call, so calls made while it is still
     * null do nothing.
     */
    private var binding: NestedListBinding? = null
    private var adapter: ItemAdapter? = null

    /**
     * Read on every tap to get the current user's key; with no current user the safe call yields
     * null, so the item's key is compared against null.
     */
    @Inject lateinit var users: UserSessionManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        this.binding = NestedListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.adapter = ItemAdapter { itemViewData: TeamListItemViewData ->
            // The current user cannot switch to itself
            if (itemViewData.userKey == users.currentUser?.userKey) {
                Snackbar.make(view, R.string.team_message_selected_user_cannot_be_selected, Snackbar.LENGTH_SHORT)
                    .show()
            } else if (viewModel.selectUser(itemViewData.userKey)) {
                startActivity(MainActivity.createIntentForTab(requireContext()))
                requireActivity().finish()
                // Called right after finish so that the host activity closes with a fade instead
                // of the default animation.
                requireActivity().overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out)
            }
        }
        binding?.recyclerView?.layoutManager = LinearLayoutManager(activity)
        binding?.recyclerView?.adapter = adapter

        binding?.titleText?.setOnClickListener {
            startActivity(NewUserActivity.createIntent(requireContext()))
        }
        binding?.subtitleText?.setOnClickListener {
            startActivity(NavigationActivity.intents.createHelpAndFeedbackIntent(requireContext()))
        }
        binding?.emptyText?.setOnClickListener {
            startActivity(NavigationActivity.intents.createSettingsIntent(requireContext()))
        }
        // Observing with viewLifecycleOwner stops updates once this fragment's view is destroyed.
        viewModel.state.observe(viewLifecycleOwner) { viewData: TeamListViewData ->
            adapter?.submitData(viewData)
        }
    }
}

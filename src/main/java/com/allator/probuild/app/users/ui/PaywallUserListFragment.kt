package com.allator.probuild.app.users.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.screens.UserSessionViewModel
import app.ui2.asFragment
import app.data2.AppTheme
import app.livedata.observeAsState
import app.invite.ui.PaywallUserListScreen
import registry.ImageLoader
import snackbar.SnackbarHostState

class PaywallUserListFragment : BaseFragment() {
	private val viewModel: UserSessionViewModel by viewModels()

	/**
	 * Must be assigned before onCreateView runs; reading a lateinit property earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var imageLoader: ImageLoader

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = ComposeView(requireContext()).apply {
		setContent {
			AppTheme(asFragment(), imageLoader) {
				// remember keeps one SnackbarHostState across recompositions; creating it anew
				// each time would discard any snackbar being shown.
				val snackbarHostState = remember { SnackbarHostState() }
				val viewData = viewModel.state.observeAsState().value

				PaywallUserListScreen(snackbarHostState, viewData, viewModel.presenterState) {
					// Finish the activity when navigation has nothing to go back to
					if (!androidx.navigation.fragment.a_2.a(this@PaywallUserListFragment).Z()) {
						requireActivity().finish()
					}
				}
			}
		}
	}
}

/*
 * Shows the paywall user list screen in Compose inside a fragment. onCreateView returns a
 * ComposeView themed with the injected image loader, passes the view model's observed state and
 * presenter state to the screen, and handles the screen's callback by navigating up.
 */
package com.allator.probuild.app.users.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.screens.UserSessionViewModel
import app.data2.ProbuildTheme
import app.invite.ui.PaywallUserListScreen
import coil.ImageLoader
import javax.inject.Inject

class PaywallUserListFragment : BaseFragment() {
	/**
	 * Created lazily on first access and scoped to this fragment, so every recomposition reads the
	 * same instance.
	 */
	private val viewModel: UserSessionViewModel by viewModels()

	@Inject
	lateinit var imageLoader: ImageLoader

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = ComposeView(requireContext()).apply {
		setContent {
			ProbuildTheme(this@PaywallUserListFragment, imageLoader) {
				val snackbarHostState = remember { SnackbarHostState() }
				// This is null until the LiveData first emits, because observeAsState is given no
				// initial value.
				val viewData = viewModel.state.observeAsState().value

				PaywallUserListScreen(snackbarHostState, viewData, viewModel.presenterState) {
					// Finish the activity when navigation has nothing to go back to
					if (!findNavController().navigateUp()) {
						requireActivity().finish()
					}
				}
			}
		}
	}
}

package com.allator.probuild.app.users.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.screens.ScreenArgsViewModel
import app.ui2.asFragment
import app.data2.AppTheme
import app.livedata.observeAsState
import app.invite.ui.PhoneNumberChangeAddScreen
import app.invite.ui.handleEvents
import registry.ImageLoader
import snackbar.SnackbarHostState

class PhoneNumberChangeAddFragment : ClientListArgs() {
	/**
	 * Must be set before onCreateView, since AppTheme reads it when content is composed; an unset
	 * lateinit throws.
	 */
	lateinit var imageLoader: ImageLoader

	private val viewModel: ScreenArgsViewModel by viewModels()

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return ComposeView(requireContext()).apply {
			setContent {
				AppTheme(asFragment(), imageLoader) {
					val viewData = viewModel.state.observeAsState()
					val snackbarHostState = remember { SnackbarHostState() }
					PhoneNumberChangeAddScreen(
						snackbarHostState,
						viewData.value,
						viewModel.presenterState,
					)
					// Given the same snackbarHostState as the screen, so both work with one host
					// that survives recomposition through remember.
					handleEvents(viewModel.events, snackbarHostState)
				}
			}
		}
	}
}

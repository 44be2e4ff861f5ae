/*
 * Shows the phone number change screen in Compose inside a fragment and feeds it the view model's
 * observed state and presenter state. An event dispatcher is composed beside the screen on the
 * same snackbar host.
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
import app.screens.ScreenArgsViewModel
import app.data2.ProbuildTheme
import app.invite.ui.PhoneNumberChangeAddScreen
import app.invite.ui.PhoneNumberChangeAddEventDispatch
import coil.ImageLoader
import javax.inject.Inject

class PhoneNumberChangeAddFragment : ClientListArgs() {
	@Inject
	lateinit var imageLoader: ImageLoader

	private val viewModel: ScreenArgsViewModel by viewModels()

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return ComposeView(requireContext()).apply {
			setContent {
				ProbuildTheme(this@PhoneNumberChangeAddFragment, imageLoader) {
					// This holds the State object, whose value is read when the screen is called
					// below. It stays null until the LiveData first emits.
					val viewData = viewModel.state.observeAsState()
					// remember keeps one SnackbarHostState across recompositions, and the screen
					// and the dispatcher below share that instance.
					val snackbarHostState = remember { SnackbarHostState() }
					PhoneNumberChangeAddScreen(
						snackbarHostState,
						viewData.value,
						viewModel.presenterState,
					)
					PhoneNumberChangeAddEventDispatch(viewModel.events, snackbarHostState)
				}
			}
		}
	}
}

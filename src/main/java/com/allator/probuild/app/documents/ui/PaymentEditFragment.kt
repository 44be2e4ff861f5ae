/*
 * Hosts a Compose payment-edit screen inside a fragment. The view model's view state feeds the
 * screen, its message channel shows snackbars, and a true value on its success channel clears
 * navigation and goes back. The injected image loader must be set before onCreateView runs, since
 * the theme reads it there.
 */
package com.allator.probuild.app.documents.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.data2.ProbuildTheme
import coil.ImageLoader
import javax.inject.Inject
import document.ui.components.PaymentEditScreen
import app.documents.viewmodel.RecordViewModel

class PaymentEditFragment : PaymentEditFragmentBase() {

    @Inject lateinit var imageLoader: ImageLoader

    /**
     * viewModels() scopes the view model to this fragment, so its state and channels outlive view
     * recreation.
     */
    private val viewModel: RecordViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            ProbuildTheme(this@PaymentEditFragment, imageLoader) {
                // Without an initial value this is null until the LiveData first emits, so the
                // screen must accept null view data.
                val uiState by viewModel.viewState.observeAsState()
                // remember keeps one host across recompositions, so queued snackbars survive
                // redraws.
                val snackbarHostState = remember { SnackbarHostState() }
                val navigator = LocalPaletteHolder.getLocalPalette().current
                LaunchedEffectChannel(viewModel.messageChannel) { message ->
                    snackbarHostState.showSnackbar(message)
                }
                // A false value does nothing; only true triggers navigation.
                LaunchedEffectChannel(viewModel.successChannel) { success ->
                    if (success) navigator.clearAndNavigateBack()
                }
                PaymentEditScreen(
                    viewData = uiState,
                    presenter = viewModel.repository,
                    snackbarHostState = snackbarHostState,
                )
            }
        }
    }
}

/*
 * Hosts the payment list screen in a ComposeView, drawing it from the view model's observed state
 * inside ProbuildTheme and turning its two callbacks into navigation to the payment edit
 * destination. The injected imageLoader must be set before onCreateView runs, because the theme
 * receives it.
 */
package com.allator.probuild.app.documents.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import coil.ImageLoader
import javax.inject.Inject
import app.data2.ProbuildTheme
import document.ui.components.PaymentListScreen
import app.documents.viewmodel.UserSessionViewModel

class PaymentListFragment : PaymentListFragmentBase() {

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Lazily created on first access and scoped to this fragment.
     */
    private val viewModel by viewModels<UserSessionViewModel>()

    /**
     * Both callbacks route here: creating passes a null key and selecting an item passes its key,
     * each sent with the view model's teamId.
     */
    private fun navigateToPayment(paymentKey: String?) {
        findNavController().navigate(
            PaymentEditDirections.startPaymentEdit(viewModel.teamId, paymentKey)
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            ProbuildTheme(this@PaymentListFragment, imageLoader) {
                // observeAsState with no initial value yields null until the LiveData first emits,
                // so PaymentListScreen must accept a null state.
                val state = viewModel.state.observeAsState().value

                PaymentListScreen(
                    viewData = state,
                    onPaymentCreateSelected = { navigateToPayment(null) },
                    onPaymentItemSelected = { paymentKey: String -> navigateToPayment(paymentKey) }
                )
            }
        }
    }
}

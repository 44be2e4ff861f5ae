package com.allator.probuild.app.documents.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import registry.ImageLoader
import javax.inject.Inject
import navigation.asFragment
import navigation.navigateSafely
import payments.showPaymentList
import theme.AppTheme
import app.documents.viewmodel.UserSessionViewModel

class PaymentListFragment : PaymentListFragmentBase() {

    @Inject
    lateinit var imageLoader: ImageLoader

    private val viewModel by viewModels<UserSessionViewModel>()

    /**
     * A null paymentKey comes from onNoneSelected, while a clicked payment passes its own key.
     * Both go to paymentEdit under viewModel.teamId.
     */
    private fun navigateToPayment(paymentKey: String?) {
        navigateSafely(
            this,
            PaymentEditDirections.paymentEdit(viewModel.teamId,paymentKey)
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            AppTheme(asFragment(), imageLoader) {
                // observeAsState with no initial value yields null until the LiveData first emits,
                // so showPaymentList must accept a null state.
                val state = viewModel.state.observeAsState().value

                showPaymentList(
                    state = state,
                    onNoneSelected = { navigateToPayment(null) },
                    onPaymentClick = { paymentKey: String -> navigateToPayment(paymentKey) }
                )
            }
        }
    }
}

/*
 * Shows the paywall as a title-less dialog that cannot be cancelled, with Compose content driven
 * by the view model's subscription events. Each new view-data value is passed back to the view
 * model, and the paywall closes once that value holds no dialog. User actions in the content come
 * back as navigation events. These either set a fragment result, open the help screen or log the
 * user out.
 */
package com.allator.probuild.app.subscriptions.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.billing.UsersViewModel
import com.allator.probuild.app.common.NavigationActivity
import app.data2.ProbuildTheme
import app.database.UserSessionManager
import app.ui2.setFragmentResult
import javax.inject.Inject

class PaywallDialog : PaywallDialogBase() {

    @Inject
    lateinit var users: UserSessionManager

    private val viewModel by viewModels<UsersViewModel>()

    private fun handleSubscriptionEvent(event: UsersViewModel.UsersNavigationEvent) {
        when (event) {
            UsersViewModel.UsersNavigationEvent.NavigateBack -> {
                // Reports true to the navigation controller under this dialog's class, for the
                // waiting caller to read.
                findNavController().setFragmentResult(this::class, true)
            }

            UsersViewModel.UsersNavigationEvent.NavigateToDeleteUsers -> {
                // Only opens the help screen in a new activity; nothing here deletes users,
                // whatever the event's name says.
                startActivity(NavigationActivity.createHelpIntent(requireContext()))
            }

            UsersViewModel.UsersNavigationEvent.SignOutUser -> {
                users.logout(requireActivity())
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps cannot dismiss the paywall. It closes only through the
        // actions in its content, or once its view data holds no dialog.
        isCancelable = false

        val dialog = Dialog(requireContext())
        // Must come before setContentView below, since Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val compose = ComposeView(requireContext())
        compose.setContent {
            val viewData by viewModel.subscriptionEvents.observeAsState()
            // Keyed on viewData, so it runs again for every new value, including the first
            // composition, when observeAsState still yields null.
            LaunchedEffect(viewData) {
                viewModel.observeSubscriptionEvents(viewData)
                // No longer needed (the plan allows it now): the view data holds no dialog, and the paywall closes.
                if (viewData != null && viewData?.dialog == null) dismiss()
            }
            ProbuildTheme(null, null) {
                PaywallDialogContent(viewData) { event ->
                    handleSubscriptionEvent(event)
                }
            }
        }

        dialog.setContentView(compose)
        return dialog
    }
}

package com.allator.probuild.app.subscriptions.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billing.UsersViewModel
import app.billing.UsersViewModel.UsersNavigationEvent
import com.allator.probuild.app.ui.SubscriptionPaywallActivity
import paywall.view.PaywallViewData
import subscriptions.ui.components.PaywallAlertDialog

/**
 * The paywall dialog's content: PaywallAlertDialog on the dialog's UsersViewModel (the fragment's),
 * its buttons going to the view model's PaywallEventHandler; "More info" opens the pricing page and
 * "Upgrade now" the plans (SubscriptionPaywallActivity). The view model's navigation events go to
 * onEvent. Nothing shows once the view data holds no dialog.
 */
@Composable
fun PaywallDialogContent(viewData: PaywallViewData?, onEvent: (UsersNavigationEvent) -> Unit) {
    val model = viewModel<UsersViewModel>()
    val context = LocalContext.current
    LaunchedEffect(model) {
        for (event in model.eventChannel) onEvent(event)
    }
    if (viewData != null && viewData.dialog == null) return
    PaywallAlertDialog(viewData?.dialog, model.state,
        onMoreInfo = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) },
        onUpgradeNow = { context.startActivity(SubscriptionPaywallActivity.createIntent(context)) })
}

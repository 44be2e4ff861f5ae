package com.allator.probuild.app.subscriptions.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.billing.UsersViewModel.UsersNavigationEvent
import paywall.view.PaywallViewData

/**
 * The paywall dialog's content: its title and message, "No thanks" (closes the gated screen) and
 * "Sign out". Nothing shows until the view data holds a dialog.
 */
@Composable
fun PaywallDialogContent(viewData: PaywallViewData?, onEvent: (UsersNavigationEvent) -> Unit) {
    val dialog = viewData?.dialog ?: return
    Column(Modifier.padding(24.dp)) {
        Text(dialog.title)
        Text(dialog.message, Modifier.padding(top = 8.dp))
        dialog.noThanksButtonText?.let {
            TextButton(onClick = { onEvent(UsersNavigationEvent.NavigateBack) }) { Text(it) }
        }
        dialog.signOutButtonText?.let {
            TextButton(onClick = { onEvent(UsersNavigationEvent.SignOutUser) }) { Text(it) }
        }
    }
}

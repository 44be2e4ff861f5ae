package document.ui.components

import androidx.compose.runtime.Composable
import app.viewdata2.PaymentListViewData
import ui.components.core.PlatformScaffold
import ui.components.core.platformFloatingActionButton

@Composable
fun PaymentListScreen(
    viewData: PaymentListViewData?,
    onPaymentCreateSelected: () -> Unit,
    onPaymentItemSelected: (String) -> Unit
) {
    // While viewData is null, the scaffold shows no content. The button stays enabled with an
    // empty label, so create still works (PlatformScaffold has no floating slot: it sits in the
    // bottom bar).
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        bottomBar = {
            platformFloatingActionButton(
                text = viewData?.recordPaymentButtonText ?: "",
                enabled = true,
                onClick = onPaymentCreateSelected
            )
        }
    ) { contentPadding ->
        viewData?.let {
            // Passing contentPadding keeps the list clear of the scaffold's bars.
            PaymentListContent(
                contentPadding = contentPadding,
                viewData = it,
                onPaymentItemSelected = onPaymentItemSelected
            )
        }
    }
}

package document.ui.components

import androidx.compose.runtime.Composable
import app.viewdata2.PaymentListViewData
import core.Scaffold
import core.platformFloatingActionButton

@Composable
fun PaymentListScreen(
    viewData: PaymentListViewData?,
    onPaymentCreateSelected: () -> Unit,
    onPaymentItemSelected: (String) -> Unit
) {
    // While viewData is null, the scaffold is disabled and no content is drawn. The button stays
    // enabled with an empty label, so create still works.
    Scaffold(
        title = viewData?.title,
        enabled = viewData != null,
        floatingActionButton = {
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

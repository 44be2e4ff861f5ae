package document.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.ColorPalette2
import app.data2.ThemePaddings
import app.data2.asColor
import app.viewdata2.PaymentListHeaderViewData
import app.viewdata2.PaymentListViewData
import ui.components.core.PlatformEmptyView
import ui.components.core.PlatformLinearProgress

/**
 * The payment list's content: the header with what is outstanding and paid, then one item a
 * payment, newest first, or the empty view while there are none.
 */
@Composable
fun PaymentListContent(
    contentPadding: PaddingValues,
    viewData: PaymentListViewData,
    onPaymentItemSelected: (String) -> Unit
) {
    LazyColumn(modifier = Modifier.padding(contentPadding)) {
        item { PaymentListHeader(viewData.header) }
        items(viewData.items, key = { it.paymentKey }) {
            PaymentListItem(viewData = it, onSelected = onPaymentItemSelected)
        }
        viewData.empty?.let { empty ->
            item { PlatformEmptyView(state = empty, icon = Icons.Filled.Search) }
        }
    }
}

/**
 * The outstanding amount (or the paid label) as the title, the status line under it, and the
 * paid-of-total text over a bar of the paid percent.
 */
@Composable
private fun PaymentListHeader(header: PaymentListHeaderViewData) {
    Column(Modifier.fillMaxWidth().padding(ThemePaddings.defaultPadding())) {
        Text(
            text = header.title,
            style = MaterialTheme.typography.headlineSmall,
            color = (if (header.isFullyPaid) ColorPalette2.INSTANCE.successGreen else ColorPalette2.INSTANCE.textPrimary).asColor
        )
        header.subtitle?.let { Text(text = it, color = ColorPalette2.INSTANCE.textSecondary.asColor) }
        Text(
            text = header.paidProgressText,
            modifier = Modifier.padding(top = ThemePaddings.small(), bottom = ThemePaddings.small())
        )
        PlatformLinearProgress(progress = header.paidPercent / 100)
    }
}

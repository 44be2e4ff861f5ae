/*
 * Renders one payment as a column of three rows: the amount and paid-at text on one row, the
 * method alone on the next, and the notes on the last, followed by a divider. Each text goes
 * through PlatformTextWithFallback, and colours come from ColorPalette2.INSTANCE via asColor.
 */
package document.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.ColorPalette2
import app.data2.ThemePaddings
import app.data2.asColor
import app.viewdata2.PaymentListItemViewData
import ui.components.core.PlatformTextWithFallback

/**
 * The whole item is one tap target that reports viewData.paymentKey. Each item draws its own
 * trailing divider, so the list needs no separators.
 */
@Composable
fun PaymentListItem(viewData: PaymentListItemViewData, onSelected: (String) -> Unit) {
    // Clickable is applied before padding, so the horizontal padding area also responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelected(viewData.paymentKey) }
            .padding(horizontal = ThemePaddings.small())
    ) {
        // With SpaceBetween and two children, the amount sits at the start edge and the date at
        // the end edge.
        Row(
            Modifier.fillMaxWidth().padding(top = ThemePaddings.small()),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            PlatformTextWithFallback(viewData = viewData.amount)
            PlatformTextWithFallback(viewData = viewData.paidAtFormatted, color = ColorPalette2.INSTANCE.textSecondary.asColor)
        }
        Row(Modifier.fillMaxWidth().padding(top = ThemePaddings.medium())) {
            PlatformTextWithFallback(viewData = viewData.method)
        }
        Row(Modifier.fillMaxWidth().padding(top = ThemePaddings.medium(), bottom = ThemePaddings.small())) {
            // Notes are capped at four lines, and the small bottom padding here is the only gap
            // above the divider.
            PlatformTextWithFallback(viewData = viewData.notes, color = ColorPalette2.INSTANCE.textSecondary.asColor, maxLines = 4)
        }
        HorizontalDivider(color = ColorPalette2.INSTANCE.outlineSoft.asColor)
    }
}

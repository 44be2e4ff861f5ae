package document.ui.components

import material.Divider
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.ColorPalette2
import app.data2.ThemePaddings
import app.viewdata2.PaymentListItemViewData
import graphics.ColorValues
import ui.components.core.PlatformTextWithFallback

/**
 * The whole item is one tap target that reports viewData.id. Each item draws its own trailing
 * divider, so the list needs no separators.
 */
@Composable
fun PaymentListItem(viewData: PaymentListItemViewData, onSelected: (String) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelected(viewData.id) }
            .padding(horizontal = ThemePaddings.small())
    ) {
        Row(
            Modifier.fillMaxWidth().padding(top = ThemePaddings.small()),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            PlatformTextWithFallback(value = viewData.amount)
            PlatformTextWithFallback(value = viewData.paidAtFormatted, color = ColorValues.secondaryText)
        }
        Row(Modifier.fillMaxWidth().padding(top = ThemePaddings.medium())) {
            PlatformTextWithFallback(viewData.method)
        }
        Row(Modifier.fillMaxWidth().padding(top = ThemePaddings.medium(), bottom = ThemePaddings.small())) {
            // Capped at four lines so a long note can't stretch a single item.
            PlatformTextWithFallback(viewData.notes, color = ColorValues.secondaryText, maxLines = 4)
        }
        Divider(color = ColorPalette2.outlineSoft)
    }
}

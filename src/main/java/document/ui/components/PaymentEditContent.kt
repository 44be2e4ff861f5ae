/*
 * Renders the payment edit form inside one scrolling column: the outstanding amount at the top,
 * then a section with amount, method, paid-at date and notes, then a delete link. Every field
 * value is read from viewData, and every change goes out through a callback rather than being
 * stored here. The only local state is whether the method picker is open. Choosing a method closes
 * the picker and passes the chosen item's key to onMethodSelected.
 */
package document.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.data2.ColorPalette2
import app.data2.asColor
import app.data2.FocusChain
import app.viewdata2.PaymentEditViewData
import ui.components.core.PlatformDateSelection
import ui.components.core.PlatformLink
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformListSelection
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformTextField

@Composable
fun PaymentEditContent(
    contentPadding: PaddingValues,
    viewData: PaymentEditViewData,
    onAmountChanged: (String) -> Unit,
    onMethodSelected: (String) -> Unit,
    onPaidAtSelected: (String) -> Unit,
    onNotesChanged: (String) -> Unit,
    onDeleteSelected: () -> Unit,
) {
    // remember keeps one holder per composition, so the links attached to the text fields stay the
    // same objects across recompositions.
    val stateHolder = remember { PaymentEditStateHolder() }
    // This flag uses plain remember rather than rememberSaveable, so the picker's open state is
    // lost when this composable leaves composition.
    var showSheet by remember { mutableStateOf(false) }

    // Padding is applied before verticalScroll, so contentPadding sits outside the scrolling area
    // rather than scrolling with the content.
    Column(
        Modifier
            .padding(contentPadding)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(24.dp))
        Text(
            viewData.outstandingAmount,
            color = ColorPalette2.INSTANCE.textSecondary.asColor,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            viewData.outstandingLabel,
            color = ColorPalette2.INSTANCE.textSecondary.asColor,
        )

        Spacer(Modifier.height(12.dp))

        PlatformSection(modifier = Modifier, title = null) {
            PlatformTextField(
                textFieldData = viewData.amount,
                onTextChanged = onAmountChanged,
                focusLink = stateHolder.amountInput
            )

            // Only the trailing icon opens the picker. The method can change only through the list
            // selection sheet, never by typing.
            PlatformLabeledValue(viewData.method, trailingIcon = Icons.Filled.ArrowDropDown, onIconClick = {
                showSheet = true
            })

            // The date control reports its selection straight to onPaidAtSelected as a String,
            // with no local copy.
            PlatformDateSelection(viewData.paidAt, onPaidAtSelected)

            // Only the two text fields carry focus links. The method and date controls between
            // them take none.
            PlatformTextField(
                textFieldData = viewData.notes,
                onTextChanged = onNotesChanged,
                focusLink = stateHolder.notesInput
            )
        }

        PlatformSpacer()
        // Tapping this link only calls onDeleteSelected; any confirmation or deletion is left to
        // that callback.
        PlatformLink(text = viewData.deleteButtonText, isPrimary = true, onClick = onDeleteSelected)

        Spacer(Modifier.height(24.dp))
    }


    // The picker is composed outside the Column, so it is not part of the scrolled content. Both
    // selecting an item and dismissing reset showSheet, and on selection the flag is cleared
    // before onMethodSelected runs.
    if (showSheet) {
        PlatformListSelection(
            viewData.methodSelectionList,
            false,
            onSelected = {
                showSheet = false
                onMethodSelected(it.itemKey)
            },
            onDismiss = { showSheet = false },
        )
    }
}

// Focus links moving input focus from the amount field to the notes field
private class PaymentEditStateHolder : FocusChain() {
    val amountInput = link()
    val notesInput = link()
}

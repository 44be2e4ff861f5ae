/*
 * Shows a full-width tappable row with a label, the formatted date and a calendar icon, and opens
 * a Material 3 date picker dialog when tapped. The dialog is seeded from the ISO date in viewData.
 * On OK, the picked day replaces the year, month and day of that date while its local time of day
 * is kept, and the result goes back through onDateSelected as an ISO string. The only state held
 * here is whether the dialog is open, so the shown date changes only when the caller passes new
 * viewData.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.allator.probuild.R
import com.allator.probuild.app.util.DateTimeUtils
import java.util.Calendar
import java.util.TimeZone
import app.model3.DateSelectionViewData
import app.data2.ColorPalette2
import app.data2.ThemePaddings

@Composable
fun PlatformDateSelection(viewData: DateSelectionViewData, onDateSelected: (String) -> Unit) {
    // Keyed on dateIso, so the string is parsed again only when the caller supplies a different
    // date, not on every recomposition.
    val currentDate = remember(viewData.dateIso) {
        DateTimeUtils.parseIso8601(viewData.dateIso)
    }

    // Saveable so an open dialog stays open after a configuration change such as rotation.
    val showDatePicker = rememberSaveable { mutableStateOf(false) }

    Divider(thickness = 1.dp, color = ColorPalette2.INSTANCE.transparentOverlay.asColor)
    // The whole row is the click target; the weighted Column takes the remaining width, so long
    // text ellipsizes instead of pushing the icon off screen.
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ThemePaddings.horizontal)
            .clickable(onClick = {
                showDatePicker.value = true
            }),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Display field content on the left
        Column (
            Modifier
                .weight(1f)
                .padding(horizontal = ThemePaddings.inner, vertical = ThemePaddings.horizontal)
        ) {
            Text(
                viewData.label,
                color = Color.Gray,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
            // Lets the user select and copy the formatted date even though the row itself is
            // clickable.
            SelectionContainer {
                Text(viewData.dateFormatted, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
        }
        // Date icon on the right
        Image(
            imageVector = Icons.Default.DateRange,
            contentDescription = stringResource(R.string.app_report_generate),
            modifier = Modifier.padding(ThemePaddings.horizontal),
            colorFilter = ColorFilter.tint(Color.DarkGray)
        )
    }

    // DatePicker Dialog
    if (showDatePicker.value) {
        // Holds the stored date in the device time zone and is reused on confirm, so hour, minute,
        // second and millisecond of the original value survive.
        val calendar = Calendar.getInstance().apply { timeInMillis = currentDate.time }
        // The picker treats millis as UTC, so the local year, month and day are copied field by
        // field; e.g. local 01:00 on the 6th at UTC+2 is 23:00 UTC on the 5th, and passing raw
        // millis would highlight the 5th.
        val utcCalendar =
            Calendar
                .getInstance(TimeZone.getTimeZone("UTC")).apply {
                    set(Calendar.YEAR, calendar.get(Calendar.YEAR))
                    set(Calendar.MONTH, calendar.get(Calendar.MONTH))
                    set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
                }
        // Created inside the if block, so each opening of the dialog starts again from currentDate
        // rather than from an earlier unconfirmed pick.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = utcCalendar.timeInMillis
        )

        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                PlatformTextButton(
                    text = stringResource(R.string.app_cancel),
                    onClick = {
                        showDatePicker.value = false
                    })
                PlatformTextButton(
                    text = stringResource(R.string.app_okay),
                    onClick = {
                        datePickerState.selectedDateMillis?.let { millis ->
                            val selectedUtcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                                // Read back in UTC, matching how the picker encodes its day, so
                                // the fields below give exactly the day the user picked.
                                timeInMillis = millis
                            }

                            calendar.set(Calendar.YEAR, selectedUtcCalendar.get(Calendar.YEAR))
                            calendar.set(Calendar.MONTH, selectedUtcCalendar.get(Calendar.MONTH))
                            calendar.set(Calendar.DAY_OF_MONTH, selectedUtcCalendar.get(Calendar.DAY_OF_MONTH))

                            // Reached only when a day is selected; with no selection, OK just
                            // closes the dialog without calling onDateSelected.
                            val formattedIsoDate = DateTimeUtils.formatIso8601(calendar.time)!!
                            onDateSelected(formattedIsoDate)
                        }
                        showDatePicker.value = false
                    })
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

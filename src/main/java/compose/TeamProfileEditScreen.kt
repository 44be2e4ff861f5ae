/*
 * Renders the team profile edit form, its pickers and its dialogs from a Navigator snapshot, and
 * sends each user event to CompanyProfileActions through a safe call, so with null actions those
 * events do nothing. The screen keeps no state of its own. Titles, options, editor text and dialog
 * content all come from navigator, so any change must reach the screen as a new navigator. Picking
 * or adding a logo and choosing the last-period date go out through the caller's two callbacks
 * instead of through actions. While navigator is null, only the scaffold shell is composed.
 */
package compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData
import app.teamprofile.viewdata.Navigator
import com.allator.probuild.R
import company.profile.CompanyProfileActions
import dialogs.ConfirmationDialog
import ui.components.core.PlatformButton
import ui.components.core.PlatformListSelection
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformTextField

/**
 * Selecting the logo and adding a logo both call onChangePhotoSelected, while removing it calls
 * resetTeamStorage. The last-period click passes lastPeriodClosedAtIso to
 * onChangeLastPeriodClosedAtSelected and does nothing when that value is null.
 */
@Composable
internal fun TeamProfileEditScreen(
    snackbarHostState: SnackbarHostState,
    navigator: Navigator?,
    actions: CompanyProfileActions?,
    onChangePhotoSelected: () -> Unit,
    onChangeLastPeriodClosedAtSelected: (String) -> Unit,
) {
    // The save button is built only when navigator is non-null and both isSaveVisible and
    // isSaveEnabled are true; in every other case navigationIcon is null and no button shows.
    PlatformScaffold(
        title = navigator?.titleText,
        navigator != null,
        snackbarHostState = snackbarHostState,
        navigationIcon = navigator?.takeIf { it.isSaveVisible && it.isSaveEnabled }?.let {
            {
                // The save click calls checkPending, not any of the setters, so field edits
                // already sent through actions are what it works on.
                PlatformButton(
                    text = stringResource(R.string.save),
                    onClick = { actions?.checkPending() },
                )
            }
        },
    ) { paddingValues ->
        if (navigator != null) {
            // Content is composed only for a non-null navigator, so the last-period click below
            // can read navigator's payroll section without a null check.
            TeamProfileEditContent(
                contentPadding = paddingValues,
                navigator = navigator,
                onLogoSelected = { onChangePhotoSelected() },
                onLogoAdd = { onChangePhotoSelected() },
                onLogoRemove = { actions?.resetTeamStorage() },
                onNameChanged = { actions?.setName(it) },
                onEmailChanged = { actions?.setEmail(it) },
                onExtraDetailsChanged = { actions?.setExtraDetails(it) },
                onPhoneNumberChanged = { actions?.setPhoneNumber(it) },
                onAddressChanged = { actions?.setAddress(it) },
                onCityChanged = { actions?.setCity(it) },
                onProvinceChanged = { actions?.setProvince(it) },
                onPostalCodeChanged = { actions?.setPostalCode(it) },
                onTaxRateChanged = { actions?.setTaxRate(it) },
                onPayrollScheduleSelected = { actions?.openPayrollPicker() },
                onLastPeriodClosedAtSelected = {
                    navigator.sections.payroll.lastPeriodClosedAtIso?.let(onChangeLastPeriodClosedAtSelected)
                },
                onMonthlyEndDaySelected = { actions?.openEndDayPicker() },
                onTwiceAMonthEndDay1Selected = { actions?.openStartDayPicker() },
                onTwiceAMonthEndDay2Selected = { actions?.openDueDayPicker() },
                onLocaleSelected = { actions?.openLocalePicker() },
                onCurrencySelected = { actions?.openCurrencyPicker() },
                onTimeZoneSelected = { actions?.openTimeZonePicker() },
                onEmailSignatureSelected = { actions?.openEmailSignaturePicker() },
                onDeleteSelected = { actions?.confirmDelete() },
            )
        }
    }
    // The list selections and the dialogs sit outside the Scaffold and take their state from
    // navigator.
    if (navigator != null) {
        // Each selection sends its close action through onDismiss.
        PlatformListSelection(
            navigator.scheduleOptions,
            false,
            onSelected = { actions?.setPayrollScheduleId(it.itemKey) },
            onDismiss = { actions?.clearPayrollPicker() },
        )
        // For the monthly picker, the chosen item's itemKey goes to setFinalDay, while the row
        // that opens it calls openEndDayPicker and dismissing it calls clearEndDayPicker.
        PlatformListSelection(
            navigator.monthlyDayOptions,
            false,
            onSelected = { actions?.setFinalDay(it.itemKey) },
            onDismiss = { actions?.clearEndDayPicker() },
        )
        // The first twice-a-month row opens this picker with openStartDayPicker and closes it with
        // clearStartDayPicker; the chosen key goes to setPeriodEndDay.
        PlatformListSelection(
            navigator.twiceAMonthDay1Options,
            false,
            onSelected = { actions?.setPeriodEndDay(it.itemKey) },
            onDismiss = { actions?.clearStartDayPicker() },
        )
        // The second twice-a-month row pairs openDueDayPicker with clearDueDayPicker, and the
        // chosen key goes to setEndDay.
        PlatformListSelection(
            navigator.twiceAMonthDay2Options,
            false,
            onSelected = { actions?.setEndDay(it.itemKey) },
            onDismiss = { actions?.clearDueDayPicker() },
        )
        // The locale, currency and time zone pickers follow one pattern: the chosen item's itemKey
        // goes unchanged to the matching setter.
        PlatformListSelection(
            navigator.localeOptions,
            false,
            onSelected = { actions?.setLocale(it.itemKey) },
            onDismiss = { actions?.clearLocalePicker() },
        )
        PlatformListSelection(
            navigator.currencyOptions,
            false,
            onSelected = { actions?.setCurrency(it.itemKey) },
            onDismiss = { actions?.clearCurrencyPicker() },
        )
        PlatformListSelection(
            navigator.timeZoneOptions,
            false,
            onSelected = { actions?.setTimeZone(it.itemKey) },
            onDismiss = { actions?.clearTimeZonePicker() },
        )
        // The e-mail signature picker lists the estimate's and the invoice's signature; the one picked opens in
        // the signature editor, whose Done closes it (the profile's save stores the signatures).
        PlatformListSelection(
            navigator.signaturePicker?.let { picker ->
                ListSelectionViewData(picker.title, null, picker.items.map {
                    // Each signature item becomes a row keyed by its emailSignatureType, so
                    // onSelected hands that type to editEmailSignature. The row's subjectPreview
                    // is passed after its title, and both flags are false. With no signaturePicker
                    // the view data is null.
                    ListSelectionItemViewData(it.emailSignatureType, it.title, it.subjectPreview, false, false)
                })
            },
            false,
            onSelected = { actions?.editEmailSignature(it.itemKey) },
            onDismiss = { actions?.clearEmailSignaturePicker() },
        )
        // The editor dialog exists only while signatureEditor is non-null. Dismissing it and
        // pressing Done both call closeEmailSignatureEditor, so the two ways out behave the same.
        navigator.signatureEditor?.let { editor ->
            Dialog(onDismissRequest = { actions?.closeEmailSignatureEditor() }) {
                Surface(shape = RoundedCornerShape(12.dp)) {
                    Column(Modifier.padding(16.dp)) {
                        Text(editor.title, style = MaterialTheme.typography.titleLarge)
                        // Each change to the subject or the body goes to its own setter at once.
                        // Both fields read their data from editor, so the text shown comes from
                        // navigator, not from anything this screen remembers.
                        PlatformTextField(textFieldData = editor.subject, onTextChanged = { actions?.setEmailSignatureSubject(it) })
                        PlatformTextField(textFieldData = editor.body, onTextChanged = { actions?.setEmailSignatureBody(it) })
                        PlatformButton(text = stringResource(R.string.done), onClick = { actions?.closeEmailSignatureEditor() })
                    }
                }
            }
        }
        // Both delete dialogs send their dismiss click to resetDeleteState. The first one's
        // confirmation asks again; the second one's deletes.
        ConfirmationDialog(
            dialog = navigator.deleteConfirmDialog,
            onConfirm = { actions?.resetSaveState() },
            onDismiss = { actions?.resetDeleteState() },
        )
        // This second dialog is the only place that calls submitWithResult; the first dialog's
        // confirm calls resetSaveState.
        ConfirmationDialog(
            dialog = navigator.deleteDoubleConfirmDialog,
            onConfirm = { actions?.submitWithResult() },
            onDismiss = { actions?.resetDeleteState() },
        )
    }
}

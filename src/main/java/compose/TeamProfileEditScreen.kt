package compose

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.teamprofile.viewdata.Navigator
import com.allator.probuild.R
import company.profile.CompanyProfileActions
import dialogs.ConfirmationDialog
import ui.components.core.PlatformButton
import ui.components.core.PlatformListSelection
import ui.components.core.PlatformScaffold

/**
 * Edits a team profile. While navigator is null, no content and no overlays are shown, and every
 * call on actions is skipped while actions is null.
 */
@Composable
internal fun TeamProfileEditScreen(
    snackbarHostState: SnackbarHostState,
    navigator: Navigator?,
    actions: CompanyProfileActions?,
    onChangePhotoSelected: () -> Unit,
    onChangeLastPeriodClosedAtSelected: (String) -> Unit,
) {
    PlatformScaffold(
        title = navigator?.titleText,
        navigator != null,
        snackbarHostState = snackbarHostState,
        navigationIcon = navigator?.takeIf { it.isSaveVisible && it.isSaveEnabled }?.let {
            {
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
        PlatformListSelection(
            navigator.monthlyDayOptions,
            false,
            onSelected = { actions?.setFinalDay(it.itemKey) },
            onDismiss = { actions?.clearEndDayPicker() },
        )
        PlatformListSelection(
            navigator.twiceAMonthDay1Options,
            false,
            onSelected = { actions?.setPeriodEndDay(it.itemKey) },
            onDismiss = { actions?.clearStartDayPicker() },
        )
        PlatformListSelection(
            navigator.twiceAMonthDay2Options,
            false,
            onSelected = { actions?.setEndDay(it.itemKey) },
            onDismiss = { actions?.clearDueDayPicker() },
        )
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
        // Both delete dialogs send their dismiss click to resetDeleteState. The first one's
        // confirmation asks again; the second one's deletes.
        ConfirmationDialog(
            dialog = navigator.deleteConfirmDialog,
            onConfirm = { actions?.resetSaveState() },
            onDismiss = { actions?.resetDeleteState() },
        )
        ConfirmationDialog(
            dialog = navigator.deleteDoubleConfirmDialog,
            onConfirm = { actions?.submitWithResult() },
            onDismiss = { actions?.resetDeleteState() },
        )
    }
}

package compose

import androidx.compose.runtime.Composable
import app.teamprofile.viewdata.Navigator
import company.profile.CompanyProfileActions
import dialogs.ConfirmationDialog
import dialogs.NavigationPrompt
import material.SnackbarHostState
import ui.components.core.PlatformButton
import ui.components.core.PlatformListSelection
import ui.components.core.Scaffold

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
    Scaffold(
        title = navigator?.title,
        navigator != null,
        snackbarHostState = snackbarHostState,
        actions = navigator?.photoButtonLabel?.let { label ->
            {
                PlatformButton(
                    text = label,
                    onClick = { actions?.checkPending() },
                )
            }
        },
    ) { paddingValues ->
        if (navigator != null) {
            // Content is composed only for a non-null navigator, so the last-period click below
            // can read navigator.lastPeriod without a null check.
            RenderTeamProfileEditContent(
                paddingValues = paddingValues,
                data = navigator,
                onPhotoSelected = { onChangePhotoSelected() },
                onChangePhotoSelected = { onChangePhotoSelected() },
                onRemovePhoto = { actions?.removePhoto() },
                onNameChanged = { actions?.setName(it) },
                onEmailChanged = { actions?.setEmail(it) },
                onExtraDetailsChanged = { actions?.setExtraDetails(it) },
                onPhoneChanged = { actions?.setPhoneNumber(it) },
                onAddressChanged = { actions?.setAddress(it) },
                onCityChanged = { actions?.setCity(it) },
                onProvinceChanged = { actions?.setProvince(it) },
                onPostalCodeChanged = { actions?.setPostalCode(it) },
                onTaxRateChanged = { actions?.setTaxRate(it) },
                onTaxRateClicked = { actions?.clickTaxRate() },
                onLastPeriodClicked = { onChangeLastPeriodClosedAtSelected(navigator.lastPeriod.closedAt.date) },
                onAddressClicked = { actions?.clickAddress() },
                onLastNameChanged = { actions?.clickLastName() },
                onEmailClicked = { actions?.clickEmail() },
                onPhoneClicked = { actions?.clickPhone() },
                onCityClicked = { actions?.clickCity() },
                onPostalCodeClicked = { actions?.clickPostalCode() },
                onDeleteClicked = { actions?.clickDelete() },
            )
        }
    }
    // The prompt, the list selections and the dialogs sit outside the Scaffold and take their
    // state from navigator.
    if (navigator != null) {
        // isNavigationBlocked decides whether leaving the screen shows navigationPrompt.
        NavigationPrompt(
            isPromptRequired = navigator.isNavigationBlocked,
            navigationPrompt = navigator.navigationPrompt,
        )
        // Each selection sends its close action through onOpenChange, and every selection gets the
        // same positional false argument.
        PlatformListSelection(
            selection = navigator.payrollScheduleSelection,
            false,
            onSelected = { actions?.setPayrollScheduleId(it) },
            onOpenChange = { actions?.closePayrollScheduleSelection() },
        )
        PlatformListSelection(
            selection = navigator.finalDaySelection,
            false,
            onSelected = { actions?.setFinalDay(it) },
            onOpenChange = { actions?.closeFinalDaySelection() },
        )
        PlatformListSelection(
            selection = navigator.endDaySelection,
            false,
            onSelected = { actions?.setEndDay(it) },
            onOpenChange = { actions?.closeEndDaySelection() },
        )
        PlatformListSelection(
            selection = navigator.periodEndDaySelection,
            false,
            onSelected = { actions?.setPeriodEndDay(it) },
            onOpenChange = { actions?.closePeriodEndDaySelection() },
        )
        PlatformListSelection(
            selection = navigator.localeSelection,
            false,
            onSelected = { actions?.setLocale(it) },
            onOpenChange = { actions?.closeLocaleSelection() },
        )
        PlatformListSelection(
            selection = navigator.currencySelection,
            false,
            onSelected = { actions?.setCurrency(it) },
            onOpenChange = { actions?.closeCurrencySelection() },
        )
        PlatformListSelection(
            selection = navigator.timeZoneSelection,
            false,
            onSelected = { actions?.setTimeZone(it) },
            onOpenChange = { actions?.closeTimeZoneSelection() },
        )
        // Both dialogs send their dismiss click to dismissDialog. Only the dismiss-request path
        // differs between them.
        ConfirmationDialog(
            dialog = navigator.deleteDialog,
            onDismissRequest = { actions?.confirmDelete() },
            onDismissClicked = { actions?.dismissDialog() },
        )
        ConfirmationDialog(
            dialog = navigator.saveDialog,
            onDismissRequest = { actions?.submitWithResult() },
            onDismissClicked = { actions?.dismissDialog() },
        )
    }
}

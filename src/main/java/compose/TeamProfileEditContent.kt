/*
 * Renders an editing form for a team profile from the sections of a Navigator, or nothing at all
 * when the navigator is null. Each row reads the data it shows from navigator.sections and reports
 * user actions only through the callback parameters. Text fields pass the new string, while picker
 * rows, logo buttons and the delete button pass no value and leave the choice to the caller. The
 * nine text fields share one remembered focus chain, so their links survive recomposition.
 * Sections appear in a fixed top-to-bottom order inside a single scrolling column, with spacers of
 * twice the medium theme padding around them.
 */
package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.data2.FocusChain
import app.data2.ThemePaddings
import app.model3.LabeledValueViewData
import app.teamprofile.viewdata.Navigator
import ui.components.core.PlatformImage
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformSection
import ui.components.core.PlatformTextField

/**
 * The caller holds all form state. The only state kept here is the remembered focus chain, and
 * every edit goes out through one callback per field or row.
 */
@Composable
fun TeamProfileEditContent(
    contentPadding: PaddingValues,
    navigator: Navigator?,
    onLogoSelected: (String) -> Unit,
    onLogoAdd: () -> Unit,
    onLogoRemove: () -> Unit,
    onNameChanged: (String) -> Unit,
    onEmailChanged: (String) -> Unit,
    onExtraDetailsChanged: (String) -> Unit,
    onPhoneNumberChanged: (String) -> Unit,
    onAddressChanged: (String) -> Unit,
    onCityChanged: (String) -> Unit,
    onProvinceChanged: (String) -> Unit,
    onPostalCodeChanged: (String) -> Unit,
    onTaxRateChanged: (String) -> Unit,
    onPayrollScheduleSelected: () -> Unit,
    onLastPeriodClosedAtSelected: () -> Unit,
    onMonthlyEndDaySelected: () -> Unit,
    onTwiceAMonthEndDay1Selected: () -> Unit,
    onTwiceAMonthEndDay2Selected: () -> Unit,
    onLocaleSelected: () -> Unit,
    onCurrencySelected: () -> Unit,
    onTimeZoneSelected: () -> Unit,
    onEmailSignatureSelected: () -> Unit,
    onDeleteSelected: () -> Unit
) {
    // Links are created in declaration order, which defines the focus order of the text fields
    class ProfileFieldStates : FocusChain() {
        /**
         * A new text field needs its own link here, placed where it should sit among the others,
         * and it must be passed as that field's focusLink below.
         */
        val nameState = link()
        val emailState = link()
        val phoneState = link()
        val extraDetailsState = link()
        val addressState = link()
        val cityState = link()
        val provinceState = link()
        val postalCodeState = link()
        val taxRateState = link()
    }

    // remember keeps the same ProfileFieldStates instance across recompositions; without it, every
    // recomposition would build a fresh chain with new links. It runs before the null check, so
    // the instance is kept even while navigator is null.
    val fieldStates = remember { ProfileFieldStates() }

    // A null navigator renders an empty screen with no column, sections or buttons, so none of the
    // callbacks can fire.
    if (navigator != null) {
        // contentPadding is applied before verticalScroll, so the padding sits outside the
        // scrolling area and stays fixed while the sections scroll inside it.
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Push everything down
            Spacer(modifier = Modifier.height(ThemePaddings.medium.times(2)))

            // Logo: the image when there is one, then its change and remove buttons.
            PlatformSection(Modifier, navigator.sections.logo.sectionTitle) {
                // The image and its 96 dp box are drawn only when the logo section has a file.
                // Without one, only the buttons below can appear.
                navigator.sections.logo.file?.let { file ->
                    Column(modifier = Modifier.size(96.dp)) {
                        PlatformImage(file, ContentScale.Fit, navigator.sections.logo.logoAltDescription)
                    }
                }
                // Each logo button appears only when its text is non-null, so the navigator data
                // decides whether change and remove are offered. Neither callback receives the
                // file.
                navigator.sections.logo.changeLogoButtonText?.let { PlatformOutlineButton(text = it, onClick = onLogoAdd) }
                navigator.sections.logo.removeLogoButtonText?.let { PlatformOutlineButton(text = it, onClick = onLogoRemove) }
            }

            // Contact Info
            PlatformSection(
                modifier = Modifier,
                title = navigator.sections.info.sectionTitle
            ) {
                // Each field takes the data it shows from the info section and sends typed text to
                // its own callback, together with its matching focus link. Pairing a field with
                // another field's link would break the intended focus order.
                PlatformTextField(
                    textFieldData = navigator.sections.info.name,
                    onTextChanged = onNameChanged,
                    focusLink = fieldStates.nameState
                )

                PlatformTextField(
                    textFieldData = navigator.sections.info.email,
                    onTextChanged = onEmailChanged,
                    focusLink = fieldStates.emailState
                )

                PlatformTextField(
                    textFieldData = navigator.sections.info.phoneNumber,
                    onTextChanged = onPhoneNumberChanged,
                    focusLink = fieldStates.phoneState
                )

                PlatformTextField(
                    textFieldData = navigator.sections.info.extraDetails,
                    onTextChanged = onExtraDetailsChanged,
                    focusLink = fieldStates.extraDetailsState
                )
            }

            // Address
            PlatformSection(
                modifier = Modifier,
                title = navigator.sections.address.sectionTitle
            ) {
                // Address fields follow the same pattern as the contact fields, and their links
                // continue the focus order after extra details.
                PlatformTextField(
                    textFieldData = navigator.sections.address.address,
                    onTextChanged = onAddressChanged,
                    focusLink = fieldStates.addressState
                )

                PlatformTextField(
                    textFieldData = navigator.sections.address.city,
                    onTextChanged = onCityChanged,
                    focusLink = fieldStates.cityState
                )

                PlatformTextField(
                    textFieldData = navigator.sections.address.province,
                    onTextChanged = onProvinceChanged,
                    focusLink = fieldStates.provinceState
                )

                PlatformTextField(
                    textFieldData = navigator.sections.address.postalCode,
                    onTextChanged = onPostalCodeChanged,
                    focusLink = fieldStates.postalCodeState
                )
            }

            // Tax Info
            PlatformSection(
                modifier = Modifier,
                title = navigator.sections.tax.sectionTitle
            ) {
                // The tax rate comes back as raw text, so any conversion to a number is left to
                // onTaxRateChanged.
                PlatformTextField(
                    textFieldData = navigator.sections.tax.rate,
                    onTextChanged = onTaxRateChanged,
                    focusLink = fieldStates.taxRateState
                )
            }

            // Schedules
            PlatformSection(
                modifier = Modifier,
                title = navigator.sections.payroll.sectionTitle
            ) {
                // Picker rows show the current value and call their callback, with no argument,
                // only from the trailing drop-down icon. Presenting the choices is up to the
                // caller.
                PlatformLabeledValue(
                    value = navigator.sections.payroll.schedule,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onPayrollScheduleSelected
                )

                PlatformLabeledValue(
                    value = navigator.sections.payroll.lastPeriodClosedAtLocalFormat,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onLastPeriodClosedAtSelected
                )

                PlatformLabeledValue(
                    value = navigator.sections.payroll.monthlyEndDay,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onMonthlyEndDaySelected
                )

                PlatformLabeledValue(
                    value = navigator.sections.payroll.twiceAMonthEndDay1,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onTwiceAMonthEndDay1Selected
                )

                PlatformLabeledValue(
                    value = navigator.sections.payroll.twiceAMonthEndDay2,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onTwiceAMonthEndDay2Selected
                )

                // currentPeriod gets no icon and no click callback, so this row only displays the
                // period.
                PlatformLabeledValue(
                    value = navigator.sections.payroll.currentPeriod,
                )
            }

            // Localization
            PlatformSection(
                modifier = Modifier,
                title = navigator.sections.internationalization.sectionTitle
            ) {
                // Locale, currency and time zone use the same icon-triggered, argument-free
                // callbacks as the payroll pickers.
                PlatformLabeledValue(
                    value = navigator.sections.internationalization.locale,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onLocaleSelected
                )

                PlatformLabeledValue(
                    value = navigator.sections.internationalization.currency,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onCurrencySelected
                )

                PlatformLabeledValue(
                    value = navigator.sections.internationalization.timeZone,
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onTimeZoneSelected
                )
            }

            // E-mail signatures: the row opens the picker of the estimate's and the invoice's signature.
            PlatformSection(
                modifier = Modifier,
                title = navigator.sections.emailSignature.sectionTitle
            ) {
                // Unlike the other rows, this one does not read a LabeledValueViewData from the
                // navigator; it builds a new one from the section's title and subtitle on each
                // composition.
                PlatformLabeledValue(
                    value = navigator.sections.emailSignature.let { LabeledValueViewData(it.title, it.subtitle) },
                    trailingIcon = Icons.Filled.ArrowDropDown,
                    onTrailingIconClick = onEmailSignatureSelected
                )
            }

            // The spacer height is twice ThemePaddings.medium. For example, if medium were 8 dp,
            // the gap above the delete button would be 16 dp.
            Spacer(modifier = Modifier.height(ThemePaddings.medium.times(2)))

            // Delete
            PlatformOutlineButton(text = navigator.sections.deleteTeam.deleteButtonText, onClick = onDeleteSelected)

            // Final spacer
            Spacer(modifier = Modifier.height(ThemePaddings.medium.times(2)))
        }
    }
}

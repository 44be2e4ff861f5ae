package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.FocusChain
import app.data2.ThemePaddings
import app.teamprofile.viewdata.Navigator
import ui.components.core.AttachmentList
import ui.components.core.platformLabeledValue
import ui.components.core.platformTextField
import ui.components.core.showSection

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
    onDeleteSelected: () -> Unit
) {
    // Links are created in declaration order, which defines the focus order of the text fields
    class ProfileFieldStates : FocusChain() {
        /**
         * Focus moves name, email, phone, extra details, then address, city, province, postal code
         * and tax rate. This matches the order the fields appear on screen. A new text field needs
         * its link added at the matching position, or focus will skip around.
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

    // Remembered so the same link instances, and the field states they hold, are reused on every
    // recomposition. A fresh ProfileFieldStates per pass would replace each field's state.
    val fieldStates = remember { ProfileFieldStates() }

    // The remember above runs before this check, so the field states persist while navigator is
    // null. When it is null, nothing is drawn.
    if (navigator != null) {
        // Padding is applied before verticalScroll, so the inset stays fixed around the scrolling
        // area instead of scrolling with the content.
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Push everything down
            Spacer(modifier = Modifier.height(ThemePaddings.medium.times(2).dp))

            // Logo
            TeamProfileEditLogo(navigator.viewData.logo, onLogoSelected, onLogoAdd, onLogoRemove)

            // Contact Info
            showSection(
                title = navigator.viewData.contact.title
            ) {
                // Each text field binds to its own link from fieldStates. Two fields sharing a
                // link would share state and focus position.
                platformTextField(
                    label = navigator.viewData.contact.name,
                    onValueChanged = onNameChanged,
                    textFieldState = fieldStates.nameState
                )

                platformTextField(
                    label = navigator.viewData.contact.email,
                    onValueChanged = onEmailChanged,
                    textFieldState = fieldStates.emailState
                )

                platformTextField(
                    label = navigator.viewData.contact.phone,
                    onValueChanged = onPhoneNumberChanged,
                    textFieldState = fieldStates.phoneState
                )

                platformTextField(
                    label = navigator.viewData.contact.extraDetails,
                    onValueChanged = onExtraDetailsChanged,
                    textFieldState = fieldStates.extraDetailsState
                )
            }

            // Address
            showSection(
                title = navigator.viewData.address.title
            ) {
                platformTextField(
                    label = navigator.viewData.address.street,
                    onValueChanged = onAddressChanged,
                    textFieldState = fieldStates.addressState
                )

                platformTextField(
                    label = navigator.viewData.address.city,
                    onValueChanged = onCityChanged,
                    textFieldState = fieldStates.cityState
                )

                platformTextField(
                    label = navigator.viewData.address.province,
                    onValueChanged = onProvinceChanged,
                    textFieldState = fieldStates.provinceState
                )

                platformTextField(
                    label = navigator.viewData.address.postalCode,
                    onValueChanged = onPostalCodeChanged,
                    textFieldState = fieldStates.postalCodeState
                )
            }

            // Tax Info
            showSection(
                title = navigator.viewData.tax.title
            ) {
                // Tax rate is the last link in the chain, so this is the final text field focus
                // reaches.
                platformTextField(
                    label = navigator.viewData.tax.rate,
                    onValueChanged = onTaxRateChanged,
                    textFieldState = fieldStates.taxRateState
                )
            }

            // Schedules
            showSection(
                title = navigator.viewData.schedule.title
            ) {
                // Schedule rows are not edited in place. Each one calls its callback, which
                // chooses how the value is picked.
                platformLabeledValue(
                    label = navigator.viewData.schedule.payroll,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onPayrollScheduleSelected
                )

                platformLabeledValue(
                    label = navigator.viewData.schedule.lastPeriodClosedAt,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onLastPeriodClosedAtSelected
                )

                platformLabeledValue(
                    label = navigator.viewData.schedule.monthlyEndDay,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onMonthlyEndDaySelected
                )

                platformLabeledValue(
                    label = navigator.viewData.schedule.twiceAMonthEndDay1,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onTwiceAMonthEndDay1Selected
                )

                platformLabeledValue(
                    label = navigator.viewData.schedule.twiceAMonthEndDay2,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onTwiceAMonthEndDay2Selected
                )

                // This row passes only a label, with no icon or action.
                platformLabeledValue(
                    label = navigator.viewData.schedule.other,
                )
            }

            // Localization
            showSection(
                title = navigator.viewData.regional.title
            ) {
                platformLabeledValue(
                    label = navigator.viewData.regional.locale,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onLocaleSelected
                )

                platformLabeledValue(
                    label = navigator.viewData.regional.currency,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onCurrencySelected
                )

                platformLabeledValue(
                    label = navigator.viewData.regional.timeZone,
                    icon = Q.b_2.a(M.a_2.c_2.a),
                    action = onTimeZoneSelected
                )
            }

            // Twice the medium theme padding separates the sections from the attachments. For
            // example, a medium padding of 8 gives 16.dp.
            Spacer(modifier = Modifier.height(ThemePaddings.medium.times(2).dp))

            // Attachments
            AttachmentList(
                attachments = navigator.viewData.attachments.files,
                onDelete = onDeleteSelected,
                allowEditing = true
            )

            // Final spacer
            Spacer(modifier = Modifier.height(ThemePaddings.medium.times(2).dp))
        }
    }
}

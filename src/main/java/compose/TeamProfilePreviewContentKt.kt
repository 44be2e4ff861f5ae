/*
 * Renders a scrollable, centered preview of a team profile from the navigator's sections: an
 * optional tappable logo, then titled sections for info, address, internationalization, payroll
 * and tax, with equal spacers above and below. Text-field data becomes labeled values through the
 * private toPreviewModel, while sections that already hold labeled values pass them straight
 * through. Nothing is drawn when state is null.
 */
package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.data2.ThemePaddings
import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData
import app.teamprofile.viewdata.Navigator
import app.model3.FileViewData
import ui.components.core.PlatformImage
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformSection

@Composable
fun TeamProfilePreviewContent(
    contentPadding: PaddingValues,
    state: Navigator?,
    onLogoSelected: (logo: FileViewData) -> Unit
) {
    // A null navigator renders nothing at all, not even the spacers.
    state?.let {
        // with brings logo, info, address, internationalization, payroll and tax into scope from
        // the sections object.
        with (it.sections) {
            // Padding comes before verticalScroll, so the content padding stays outside the
            // scrolling area.
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The height is twice the theme's base spacing, in dp. The closing spacer uses the
                // same value, so the top and bottom margins match.
                Spacer(modifier = Modifier.height((ThemePaddings.baseSpacing() * 2f).dp))
                // Without a logo file the whole box is skipped, so no empty tap target is shown.
                logo.file?.let { file ->
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .size(96.dp)
                            .clickable { onLogoSelected(file) },
                        contentAlignment = Alignment.Center
                    ) {
                        // ContentScale.Fit keeps the whole logo visible inside the 96 dp square.
                        // Tapping the box reports this same file to onLogoSelected.
                        PlatformImage(file, ContentScale.Fit, logo.logoAltDescription)
                    }
                }
                // The call order here sets the display order. Text fields pass through
                // toPreviewModel first.
                PlatformSection(Modifier, info.sectionTitle) {
                    PlatformLabeledValue(info.name.toPreviewModel())
                    PlatformLabeledValue(info.email.toPreviewModel())
                    PlatformLabeledValue(info.phoneNumber.toPreviewModel())
                    PlatformLabeledValue(info.extraDetails.toPreviewModel())
                }
                PlatformSection(Modifier, address.sectionTitle) {
                    PlatformLabeledValue(address.address.toPreviewModel())
                    PlatformLabeledValue(address.city.toPreviewModel())
                    PlatformLabeledValue(address.province.toPreviewModel())
                    PlatformLabeledValue(address.postalCode.toPreviewModel())
                }
                // Labeled values go to PlatformLabeledValue as built, without toPreviewModel.
                PlatformSection(Modifier, internationalization.sectionTitle) {
                    PlatformLabeledValue(internationalization.locale)
                    PlatformLabeledValue(internationalization.currency)
                    PlatformLabeledValue(internationalization.timeZone)
                }
                // All six payroll values are shown in this order whatever the schedule, since
                // nothing here filters the monthly or twice-a-month end days.
                PlatformSection(Modifier, payroll.sectionTitle) {
                    PlatformLabeledValue(payroll.schedule)
                    PlatformLabeledValue(payroll.lastPeriodClosedAtLocalFormat)
                    PlatformLabeledValue(payroll.monthlyEndDay)
                    PlatformLabeledValue(payroll.twiceAMonthEndDay1)
                    PlatformLabeledValue(payroll.twiceAMonthEndDay2)
                    PlatformLabeledValue(payroll.currentPeriod)
                }
                // Tax has a single rate entry, converted the same way as the text fields above.
                PlatformSection(Modifier, tax.sectionTitle) {
                    PlatformLabeledValue(tax.rate.toPreviewModel())
                }

                Spacer(modifier = Modifier.height((ThemePaddings.baseSpacing() * 2f).dp))
            }
        }
    }
}

/**
 * Copies label and error unchanged and uses the field's text as the displayed value.
 */
private fun TextFieldViewData.toPreviewModel(): LabeledValueViewData =
    LabeledValueViewData(
        label = label,
        value = text,
        error = error
    )

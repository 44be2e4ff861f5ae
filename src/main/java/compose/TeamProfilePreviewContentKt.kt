package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ThemePaddings
import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData
import app.teamprofile.viewdata.Navigator
import compose2.BusinessLogo
import ui.components.core.PlatformSection
import ui.components.core.platformLabeledValue

/**
 * A null state renders nothing.
 */
@Composable
fun TeamProfilePreviewContent(
    contentPadding: PaddingValues,
    state: Navigator?,
    onLogoSelected: (logo: Any) -> Unit
) {
    state?.let {
        with (it) {
            // Padding sits before verticalScroll, so it stays outside the scrolling content.
            // Scrolling keeps every section reachable when they are taller than the viewport.
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The top and bottom spacers are twice baseSpacing(); a base of 8 gives 16dp.
                Spacer(modifier = Modifier.height((ThemePaddings.baseSpacing() * 2f).dp))
                Box(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    contentAlignment = Alignment.Center
                ) {
                    // Logo selection is forwarded unchanged to onLogoSelected.
                    BusinessLogo(
                        profile.logo().image(),
                        onLogoSelected = onLogoSelected
                    )
                }
                // Each section reads its own showTopBorder flag, so borders can differ from one
                // section to the next.
                PlatformSection(borderTop = profile.businessInfo().showTopBorder()) {
                    // The call order here sets the display order. The business, company and social
                    // fields pass through toPreviewModel first.
                    profile.businessInfo().let { businessInfo ->
                        platformLabeledValue(
                            labeledValueViewData = businessInfo.name().toPreviewModel()
                        )
                        platformLabeledValue(
                            labeledValueViewData = businessInfo.email().toPreviewModel()
                        )
                        platformLabeledValue(
                            labeledValueViewData = businessInfo.phone().toPreviewModel()
                        )
                        platformLabeledValue(
                            labeledValueViewData = businessInfo.mobile().toPreviewModel()
                        )
                    }
                }
                PlatformSection(borderTop = profile.companyDetails().showTopBorder()) {
                    profile.companyDetails().let { companyDetails ->
                        platformLabeledValue(
                            labeledValueViewData = companyDetails.licenseNumber().toPreviewModel()
                        )
                        platformLabeledValue(
                            labeledValueViewData = companyDetails.taxNumber().toPreviewModel()
                        )
                        platformLabeledValue(
                            labeledValueViewData = companyDetails.registrationNumber().toPreviewModel()
                        )
                        platformLabeledValue(
                            labeledValueViewData = companyDetails.insuranceNumber().toPreviewModel()
                        )
                    }
                }
                PlatformSection(borderTop = profile.socialMedia().showTopBorder()) {
                    profile.socialMedia().let { socialMedia ->
                        platformLabeledValue(
                            labeledValueViewData = socialMedia.website().toPreviewModel()
                        )
                    }
                }
                PlatformSection(
                    borderTop = profile.location().showTopBorder(),
                ) {
                    // Location and contact values go to platformLabeledValue as returned, without
                    // toPreviewModel.
                    profile.location().let { location ->
                        platformLabeledValue(location.addressLine1())
                        platformLabeledValue(location.addressLine2())
                        platformLabeledValue(location.city())
                        platformLabeledValue(location.region())
                        platformLabeledValue(location.postalCode())
                        platformLabeledValue(location.country())
                    }
                }

                PlatformSection(
                    borderTop = profile.contactPerson().showTopBorder()
                ) {
                    profile.contactPerson().let { contactPerson ->
                        platformLabeledValue(contactPerson.name())
                        platformLabeledValue(contactPerson.email())
                        platformLabeledValue(contactPerson.phone())
                    }
                }

                Spacer(modifier = Modifier.height((ThemePaddings.baseSpacing() * 2f).dp))
            }
        }
    }
}

/**
 * text becomes value. label and error carry over unchanged.
 */
private fun TextFieldViewData.toPreviewModel(): LabeledValueViewData =
    LabeledValueViewData(
        label = label,
        value = text,
        error = error
    )

/*
 * Renders the team profile logo editor: the current logo with an add badge layered over it, then
 * an Add button and, only when a logo file exists, a Delete button. Every action goes to a caller
 * callback. The composable keeps no state of its own, so which buttons show is decided from
 * viewData on each recomposition.
 */
package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.data2.AvatarFile
import app.teamprofile.viewdata.TeamProfileLogoViewData
import ui.components.core.PlatformButton
import ui.components.core.PlatformOutlineButton
import app.ui.theme.Dimens
import compose2.BusinessLogo
import compose2.IconIndicator

@Composable
internal fun TeamProfileEditLogo(
    viewData: TeamProfileLogoViewData,
    onLogoSelected: (AvatarFile) -> Unit,
    onLogoAdd: () -> Unit,
    onLogoRemove: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // logo with an add indicator on top of it
        Box {
            // The logo is the Box's first child, so it is drawn underneath the indicator declared
            // next.
            BusinessLogo(viewData.file, onLogoSelected)
            // Drawn after the logo, so it sits on top at the Box's default top-start corner, inset
            // 4dp; it fires the same onLogoAdd as the Add button.
            IconIndicator(
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                imageVector = Icons.Filled.Add,
                contentDescription = stringResource(R.string.action_add),
                onClick = onLogoAdd
            )
        }

        // The offset shifts the row down by Dimens.spacing only when drawn; it does not change
        // measurement, so the Column's height does not include that shift.
        Row(
            modifier = Modifier
                .offset(y = Dimens.spacing)
                .align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Center
        ) {
            PlatformButton(
                text = stringResource(R.string.action_add),
                onClick = onLogoAdd
            )

            // delete logo
            if (viewData.file?.avatarFile != null) {
                // The 8dp gap comes only with the Delete button, so a lone Add button stays
                // centred with no trailing space.
                Spacer(modifier = Modifier.width(8.dp))

                PlatformOutlineButton(
                    text = stringResource(R.string.action_delete),
                    onClick = onLogoRemove
                )
            }
        }
    }
}

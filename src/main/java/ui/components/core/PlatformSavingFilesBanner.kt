/*
 * Shows a full-width rounded banner with a spinner and a localized saving-files message that
 * includes the item count. The banner animates in while the caller's totalItems is positive and
 * out when it is not. The caller's modifier goes on the outer animated container, while the inner
 * Surface adds its own 12dp horizontal inset and 12dp corners.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allator.probuild.R
import app.data2.ColorPalette2

@Composable
fun PlatformSavingFilesBanner(modifier: Modifier = Modifier, totalItems: Int) {
    // Visibility depends only on totalItems > 0, so zero or a negative count hides the banner,
    // using AnimatedVisibility's default enter and exit transitions.
    AnimatedVisibility(
        totalItems > 0,
        modifier = modifier.fillMaxWidth()
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            shape = RoundedCornerShape(12.dp),
            color = ColorPalette2.INSTANCE.textPrimary.asColor
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No progress value is passed, so this is the indeterminate spinner; the banner
                // cannot show how far the save has got.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                // totalItems is passed as the format argument of the saving_files resource, so a
                // count of 3 fills its placeholder with 3.
                Text(stringResource(R.string.saving_files, totalItems))
            }
        }
    }
}

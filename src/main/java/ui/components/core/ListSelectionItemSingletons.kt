/*
 * Keeps one shared composable lambda, run inside an animated visibility scope, that draws a check
 * icon tinted with the palette's primary blue.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allator.probuild.R
import app.data2.ColorPalette2

object ListSelectionItemSingletons {
    /**
     * Being a val on an object, this is the same lambda instance on every read; the content
     * description comes from the done string resource, resolved at composition.
     */
    val listSelectionItemContent: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        Image(
            imageVector = Icons.Filled.Check,
            contentDescription = stringResource(R.string.done),
            modifier = Modifier.padding(8.dp),
            colorFilter = ColorFilter.tint(ColorPalette2.INSTANCE.primaryBlue.asColor)
        )
    }
}

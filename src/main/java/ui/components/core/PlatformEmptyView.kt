/*
 * Shows a centered empty-state panel whenever `state` is non-null, and fades it in or out through
 * `AnimatedVisibility` as `state` appears or clears. The panel stacks a white icon on a filled
 * circle, a title, a subtitle, an optional outlined action button and a bottom spacer. While
 * `state.isSearching` is true, the search icon replaces the caller's `icon`. The action button
 * appears only when both `actionButtonText` and `onAction` are non-null.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.ThemePaddings
import app.model3.EmptyViewData

@Composable
internal fun PlatformEmptyView(
    modifier: Modifier = Modifier,
    state: EmptyViewData?,
    icon: ImageVector,
    onAction: (() -> Unit)? = null
) {
    // Only the fixed `fillMaxSize` goes to the animation wrapper; the caller's `modifier` is
    // applied to the inner `Column`.
    AnimatedVisibility(
        visible = state != null,
        modifier = Modifier.fillMaxSize()
    ) {
        // The lambda reads the current `state`, so once `state` turns null this branch renders
        // nothing while the exit animation runs.
        state?.let {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(horizontal = 54.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 100dp circle sizes this box, and the 50dp icon is centered over it, leaving
                // a 25dp ring of circle on each side.
                Box(
                    modifier = Modifier
                        .padding(ThemePaddings.iconPadding),
                ) {
                    // Filled circle behind the icon
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(ColorPalette2.INSTANCE.textSecondary.asColor)
                            .size(100.dp)
                    )
                    Image(
                        imageVector = when {
                            // The searching flag takes priority over the caller-supplied icon.
                            it.isSearching -> Icons.Default.Search
                            else -> icon
                        },
                        contentDescription = null,
                        modifier = Modifier.size(50.dp).align(Alignment.Center),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                }
                Text(
                    it.title,
                    modifier = Modifier
                        .padding(ThemePaddings.titlePadding),
                    color = ColorPalette2.INSTANCE.textSecondary.asColor,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    it.subtitle,
                    color = ColorPalette2.INSTANCE.textSecondary.asColor,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Both the button text and the callback must be present; if either is null, the
                // button is skipped without any placeholder.
                it.actionButtonText?.let { actionButtonText ->
                    onAction?.let {
                        // `widthIn(max = 320.dp)` followed by `fillMaxWidth` fills the available
                        // width but stops at 320dp; the 24dp padding is then taken inside that
                        // width.
                        PlatformOutlineButton(
                            modifier = Modifier
                                .widthIn(max = 320.dp)
                                .fillMaxWidth()
                                .padding(24.dp),
                            text = actionButtonText,
                            onClick = onAction,
                            color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                        )
                    }
                }
                // With `Arrangement.Center`, this 50dp spacer is centered along with the content,
                // so the visible group sits about 25dp above the vertical middle.
                Spacer(modifier = Modifier.height(50.dp))
            }
        }
    }
}

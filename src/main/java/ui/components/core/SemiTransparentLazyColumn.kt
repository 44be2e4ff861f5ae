/*
 * Draws a lazy list over a background that stays see-through for a given top height, then fades
 * into a solid color and stays solid below. The background is a column of three spacers sized from
 * the box's maximum height, and the list is laid on top so its items scroll across the clear,
 * faded and solid bands.
 */
package ui.components.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SemiTransparentLazyColumn(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    topPadding: Dp,
    backgroundColor: Color,
    content: LazyListScope.() -> Unit,
) {
    // BoxWithConstraints supplies maxHeight so the solid band fills what the top gap and fade
    // leave; e.g. maxHeight 600dp with topPadding 100dp gives a 476dp solid band.
    BoxWithConstraints(modifier = modifier) {
        // Height of the gradient band, despite the name; it is also subtracted when sizing the
        // solid band.
        val bottomPadding = 24.dp

        Column {
            // Empty space above the fade
            Spacer(Modifier.height(topPadding))

            // Fade from transparent into the background color
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomPadding)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, backgroundColor)
                        )
                    )
            )

            // Solid background filling the remaining height
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(this@BoxWithConstraints.maxHeight - topPadding - bottomPadding)
                    .background(backgroundColor)
            )
        }

        // The LazyColumn is drawn after the color Spacers so it sits on top of them.
        LazyColumn(
            state = state,
            contentPadding = contentPadding,
            content = content
        )
    }
}

/*
 * Composes a clickable map overlay holding a row of caller-supplied leading content followed by a
 * text label. The modifier, click handler and color are passed unchanged to MapOverlay, and the
 * padded row becomes its content.
 */
package app.compose.lambda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MapTextOverlay (
    modifier : Modifier = Modifier,
    onClick : () -> Unit,
    color : Long,
    text : String,
    startContent : @Composable RowScope.() -> Unit
){
    MapOverlay(modifier = modifier, onClick = onClick, color = color) {
        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Leading content runs in the Row's scope before the label, so it can use RowScope
            // modifiers such as align or weight.
            startContent()
            Text(
                text = text,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 4.dp),
            )
        }
    }
}

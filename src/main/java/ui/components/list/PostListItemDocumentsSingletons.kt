/*
 * Holds one shared composable that draws the Delete icon tinted white inside a Box scope. Because
 * it is a property of an object, the lambda is created once and every reader gets the same
 * instance.
 */
package ui.components.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

internal object PostListItemDocumentsSingletons {
    val documentsLambda: @Composable BoxScope.() -> Unit = {
        Image(
            imageVector = Icons.Default.Delete,
            contentDescription = "",
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}

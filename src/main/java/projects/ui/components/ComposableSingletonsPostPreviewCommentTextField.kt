package projects.ui.components

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import app.data2.ColorPalette2
import app.data2.asColor

/**
 * Each lambda is built once here, so it is not recreated on every recomposition.
 */
object ComposableSingletonsPostPreviewCommentTextField {
    val previewTextFieldContent: @Composable () -> Unit = {
        Icon(
            imageVector = P.b_2.a(M.a_2.a.a()),
            contentDescription = null,
            modifier = Modifier.drawBehind {
                // The faint circle sits behind the icon and is sized from its drawing size.
                drawCircle(color = Color.e().copy(alpha = 0.2f), radius = q0.m_2.h(size))
            },
        )
    }

    /**
     * A null contentDescription makes accessibility services skip the icon.
     */
    val previewTextFieldIcon: @Composable () -> Unit = {
        Icon(
            imageVector = N.e_2.a(M.a_2.a_3.a_4.a),
            contentDescription = null,
            tint = ColorPalette2.INSTANCE.primaryBlue.asColor,
        )
    }
}

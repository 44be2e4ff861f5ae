/*
 * Draws a read-only labeled value in Compose: a top divider, a label above the value text (or an
 * italic placeholder when the value is null or empty), optional icons, and an error line under it
 * when one is set. The extension property turns a TextFieldViewData into the LabeledValueViewData
 * that the composable takes. Null data gives null there, and a null value draws nothing.
 */
package ui.components.core

import com.allator.probuild.R
import app.data2.asColor
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.ThemePaddings
import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData

@Composable
fun PlatformLabeledValue(
    value: LabeledValueViewData?,
    icon: ImageVector? = null,
    iconTint: Color = Color.Gray,
    onIconClick: (() -> Unit)? = null,
    trailingIcon: ImageVector? = null,
    onTrailingIconClick: (() -> Unit)? = null
) {
    // A null value emits no UI at all, not even the divider, so the result of toLabeledValue can
    // be passed in directly.
    if (value != null) {
        val defaultPaddings = ThemePaddings.defaultPadding
        // textSize reuses the default padding. It only sets the vertical padding around the text
        // block and under the error, never a font size.
        val textSize = ThemePaddings.defaultPadding
        // When onIconClick is given, the whole column becomes clickable. The icon Image has no
        // click handler of its own.
        Column(modifier = (if (onIconClick != null) Modifier.clickable { onIconClick() } else Modifier)
            .fillMaxWidth()) {
            Divider(thickness = 1.dp, color = ColorPalette2.INSTANCE.transparentOverlay.asColor)
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultPaddings), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text all the width left over, so the icons keep their
                // natural size at the right end of the row.
                Column(modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = ThemePaddings.smallPadding, vertical = textSize)) {
                    Text(text = value.label, color = Color.DarkGray, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        style = MaterialTheme.typography.labelMedium)
                    if (!value.value.isNullOrEmpty()) {
                        // Lets the user select and copy the shown value
                        SelectionContainer {
                            // A value can wrap to ten lines before it is cut with an ellipsis,
                            // while the label is kept to one line.
                            Text(text = value.value.toString(), overflow = TextOverflow.Ellipsis, maxLines = 10)
                        }
                    } else {
                        Text(text = stringResource(R.string.value_not_set), color = Color.Gray, fontStyle = FontStyle.Italic)
                    }
                }
                // This icon is drawn after the text column, so it sits to the right of the text,
                // tinted with iconTint.
                if (icon != null) {
                    Image(imageVector = icon, contentDescription = stringResource(R.string.icon_description),
                        modifier = Modifier.padding(defaultPaddings), colorFilter = ColorFilter.tint(iconTint))
                }
                // The trailing icon appears only when both it and its handler are set. An icon
                // without a handler is dropped.
                if (trailingIcon != null && onTrailingIconClick != null) {
                    Image(imageVector = trailingIcon, contentDescription = stringResource(R.string.icon_description),
                        modifier = Modifier
                            .clickable(enabled = true, onClick = onTrailingIconClick)
                            .padding(defaultPaddings),
                        colorFilter = ColorFilter.tint(iconTint))
                }
            }
            val error = value.error
            // The error text gets a faint divider at 10% alpha above it and no top padding.
            if (error != null) {
                Divider(modifier = Modifier.padding(horizontal = defaultPaddings), thickness = 1.dp,
                    color = MaterialTheme.colorScheme.error.copy(alpha = 0.1f))
                Text(text = error,
                    modifier = Modifier.padding(start = defaultPaddings, top = 0.dp, end = defaultPaddings, bottom = textSize),
                    color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Copies label, text as value, and error one to one.
 */
val TextFieldViewData?.toLabeledValue: LabeledValueViewData?
    get() = this?.let { textField ->
        LabeledValueViewData(
            label = textField.label,
            value = textField.text,
            error = textField.error
        )
    }

/*
 * Holds three composable lambdas for an app bar: an empty row slot, a one-line title and a
 * back-arrow icon. They share no state and need no call order.
 */
package ui.components.core

import com.allator.probuild.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/**
 * Draws nothing, so it fills a RowScope slot with empty content.
 */
internal val topAppBarLambda1: @Composable RowScope.() -> Unit = {
}
/**
 * A null title draws nothing; a long one is cut to one line ending in an ellipsis.
 */
internal val topAppBarLambda2: @Composable (String?) -> Unit = { title ->
    if (title != null) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 20.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
/**
 * The description is read from string resources, so it follows the device locale.
 */
internal val topAppBarLambda3: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.navigate_back)
    )
}

/*
 * Holds composable lambdas that build sample PlatformScaffold screens with a long text body. Each
 * content lambda writes the numbers 0 to 200 and insets them by the PaddingValues the scaffold
 * passes in. The screen lambdas all use the title "Some Title" and showContent true, and differ
 * only in the bottomBar argument.
 */
package ui.components.core

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.PaddingValues

object PlatformScaffoldLambdas {
    /**
     * Emits no UI.
     */
    val lambda1: @Composable () -> Unit = {

    }

    /**
     * joinToString over 0..200 gives 201 space-separated numbers, "0 1 2 … 200", which is long
     * enough to exceed one screen; padding(paddings) keeps it clear of the scaffold's bars.
     */
    val lambda2: @Composable (PaddingValues) -> Unit = { paddings ->
        Text(
            (0..200).joinToString(" ") { it.toString() }, modifier = Modifier.fillMaxWidth()
                .padding(paddings)
        )

    }

    /**
     * Same content with no bottom bar; lambda5 and lambda7 show an empty one.
     */
    val lambda3: @Composable () -> Unit = {
        PlatformScaffold(title = "Some Title", showContent = true, content = lambda2)
    }

    /**
     * Same text as lambda2; it is used as the content of lambda5.
     */
    val lambda4: @Composable (PaddingValues) -> Unit = { paddings ->
        Text(
            (0..200).joinToString(" ") { it.toString() }, modifier = Modifier.fillMaxWidth()
                .padding(paddings)
        )

    }

    /**
     * Passes an empty bottomBar lambda explicitly instead of leaving the parameter at its default.
     */
    val lambda5: @Composable () -> Unit = {
        PlatformScaffold(title = "Some Title", showContent = true, bottomBar = {}, content = lambda4)
    }
    val lambda6: @Composable (PaddingValues) -> Unit = { paddings ->
        Text(
            (0..200).joinToString(" ") { it.toString() }, modifier = Modifier.fillMaxWidth()
                .padding(paddings)
        )

    }

    val lambda7: @Composable () -> Unit = {
        PlatformScaffold(title = "Some Title", showContent = true, bottomBar = {}, content = lambda6)
    }
}

/*
 * Holds the arguments of one mapTextOverlay call as a two-argument function of a composer and an
 * integer, so the Compose runtime can call it again with a new composer.
 */
package app.compose.lambda;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.e_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Re-invokes mapTextOverlay with the captured arguments.
public final class ComposableInvoker implements Function2 {
    public final e_2 modifier;
    public final Function0 onClick;
    public final long color;
    public final String title;
    public final Function3 content;
    public final int style;
    public final int index;

    public ComposableInvoker(e_2 function, Function0 onClick, long color, String title, Function3 content, int style, int index) {
        this.modifier = function;
        this.onClick = onClick;
        this.color = color;
        this.title = title;
        this.content = content;
        this.style = style;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object i) {
        // Only the composer and the integer change between calls; the seven captured fields pass
        // through unchanged. Both arguments are cast, so arguments of other types throw.
        return MapTextOverlayKt.mapTextOverlay(modifier, onClick, color, title, content, style, index, (Composer) composer, (Integer) i);
    }
}

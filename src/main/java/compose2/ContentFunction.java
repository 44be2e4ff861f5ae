/*
 * Holds nine values captured for one CircularProgressIcon call and replays them each time the
 * composable lambda is invoked. The fields are final, so every invocation passes the same values.
 * invoke receives the Composer and an Integer as untyped arguments and casts them before
 * forwarding.
 */
package compose2;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

// Composable lambda that forwards its captured arguments to CircularProgressIcon.
public final class ContentFunction implements Function2 {

    public ContentFunction(
            Modifier modifier,
            long offset,
            float weight,
            boolean enabled,
            Float alpha,
            icons.IconPainter scale,
            long size,
            int flags,
            int count) {
        this.modifier = modifier;
        this.offset = offset;
        this.weight = weight;
        this.enabled = enabled;
        this.alpha = alpha;
        this.scale = scale;
        this.size = size;
        this.flags = flags;
        this.count = count;
    }

    public final boolean enabled;
    public final int flags;
    public final Float alpha;
    public final icons.IconPainter scale;
    public final Modifier modifier;
    public final float weight;
    public final int count;
    public final long offset;
    public final long size;


    @Override
    public final Object invoke(Object state, Object observer) {
        // The two casts require a Composer and an Integer; any other argument types throw
        // ClassCastException.
        CircularProgressIconKt.CircularProgressIcon(
                this.modifier,
                this.offset,
                this.weight,
                this.enabled,
                this.alpha,
                this.scale,
                this.size,
                this.flags,
                this.count,
                (Composer)state,
                (Integer)observer);
        // Returns Unit, as a Kotlin Function2 standing in for a Unit-returning composable must.
        return kotlin.Unit.INSTANCE;
    }
}

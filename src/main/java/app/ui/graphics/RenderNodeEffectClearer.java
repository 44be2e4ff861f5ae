/*
 * Singleton that clears a RenderNode's render effect by setting null; the RenderEffect argument is
 * never read.
 */
package app.ui.graphics;

import android.graphics.RenderNode;

import graphics.RenderEffect;

public final class RenderNodeEffectClearer {
    public static final RenderNodeEffectClearer INSTANCE = new RenderNodeEffectClearer();
    private RenderNodeEffectClearer() {}

    public final void clearRenderNodeEffect(RenderNode node, RenderEffect renderEffect) {
        node.setRenderEffect(null);
    }
}

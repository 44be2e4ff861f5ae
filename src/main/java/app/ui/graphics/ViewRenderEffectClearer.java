/*
 * Singleton that clears a view's render effect by setting null, without reading the RenderEffect
 * passed in.
 */
package app.ui.graphics;

import android.view.View;

import graphics.RenderEffect;

final class ViewRenderEffectClearer {

    public static final ViewRenderEffectClearer INSTANCE = new ViewRenderEffectClearer();
    private ViewRenderEffectClearer() {}

    public final void clearViewRenderEffect(View view, RenderEffect renderEffect) {
        view.setRenderEffect(null);
    }
}

package app.transition;

import android.graphics.drawable.Drawable;

import overlay.BaseOverlay;

/**
 * Overlay contract extended with access to a Drawable.
 */
public interface DrawableOverlay extends BaseOverlay {
    Drawable getDrawable();
}

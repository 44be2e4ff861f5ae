/*
 * Singleton that sets an Outline from a shape's path, accepting only PathShape.
 */
package app.ui.graphics;

import android.graphics.Outline;

import graphics.PathShape;
import graphics.Shape;

public final class OutlinePathSetter {
    public static final OutlinePathSetter INSTANCE = new OutlinePathSetter();
    private OutlinePathSetter() {}

    public final void setOutlinePath(Outline outline, Shape shape) {
        if (shape instanceof PathShape) {
            outline.setPath(((PathShape) shape).getPath());
        } else {
            // Any other shape, including null, throws here instead of leaving the outline
            // unchanged.
            throw new UnsupportedOperationException("Unable to obtain android.graphics.Path");
        }
    }
}

/*
 * Turns DrawCommand values into calls on an AvatarPlaceholder canvas and copies a DrawScope's size
 * onto that canvas. Rectangles and rounded rectangles are split into packed position, size and
 * corner values before drawing, while paths are passed straight through.
 */
package app.ui.graphics;

import geometry.CornerRadius;
import geometry.Offset;
import geometry.RoundedRect;
import geometry.Size;

import graphics.DrawCommand;

import drawscope.DrawScope;

public abstract class DrawCommandsKt {
    public static final void applyDrawCommand(AvatarPlaceholder canvas, DrawCommand command) {
        if (command instanceof DrawCommand.Rect) {
            DrawCommand.Rect rect = (DrawCommand.Rect) command;
            // Offset.of and Size.of each return a long, so position and size travel as one value
            // apiece.
            final long position = Offset.of(rect.getBounds().getLeft(), rect.getBounds().getTop());
            final long size = Size.of(rect.getBounds().getWidth(), rect.getBounds().getHeight());
            canvas.drawRect(position, size);
        } else {
            if (command instanceof DrawCommand.Path) {
                canvas.drawPath(((DrawCommand.Path) command).getPath());
            } else if (command instanceof DrawCommand.RoundedBounds) {
                DrawCommand.RoundedBounds roundedBounds = (DrawCommand.RoundedBounds) command;
                // A rounded command that carries a path draws that path and ignores its bounds.
                if (roundedBounds.getPath() != null) {
                    canvas.drawPath(roundedBounds.getPath());
                } else {
                    RoundedRect rounded = ((DrawCommand.RoundedBounds) command).getBounds();
                    final long position = Offset.of(rounded.getLeft(), rounded.getTop());
                    final long size = Size.of(rounded.getWidth(), rounded.getHeight());
                    // The single corner radius is packed into one long and used for every corner.
                    final long corners = CornerRadius.of(rounded.getCornerRadius());
                    canvas.drawRoundRect(position, size, corners);
                }
            }
        }
    }

    public static final void syncCanvasSize(DrawScope scope, AvatarPlaceholder canvas) {
        // The canvas takes the scope's current width and height, replacing any earlier size.
        canvas.setSize(scope.getSize().getWidth(), scope.getSize().getHeight());
    }


}

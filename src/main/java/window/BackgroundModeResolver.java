/*
 * Interface that chooses a window transparency mode based on a given Canvas.
 */
package window;

import android.graphics.Canvas;

public interface BackgroundModeResolver {

    WindowTransparency resolveMode(Canvas canvas);
}

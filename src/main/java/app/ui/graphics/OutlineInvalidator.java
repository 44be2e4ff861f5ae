/*
 * Singleton that asks a view to rebuild its outline and reports true on every call.
 */
package app.ui.graphics;

import android.view.View;

final class OutlineInvalidator {
  public static final OutlineInvalidator INSTANCE = new OutlineInvalidator();
  private OutlineInvalidator() {}

  public final boolean invalidateOutline(View view) {
    view.invalidateOutline();
    return true;
  }
}

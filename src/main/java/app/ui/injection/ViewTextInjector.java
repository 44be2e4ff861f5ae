package app.ui.injection;

import android.view.View;

/**
 * Binds text to the given view according to a type string.
 */
public interface ViewTextInjector {
    public void bindText(View view, String type);
}

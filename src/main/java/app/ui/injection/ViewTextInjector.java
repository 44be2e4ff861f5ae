package app.ui.injection;

import android.view.View;

/**
 * Told when the photo of a message (by its key) is clicked, with the clicked view.
 */
public interface ViewTextInjector {
    public void onPhotoClicked(View view, String messageKey);
}

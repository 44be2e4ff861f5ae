/*
 * Callback interface through which a LocationPickerFragment is passed to an implementer for
 * injection.
 */
package location;

import com.allator.probuild.app.location.ui.LocationPickerFragment;

public interface LocationPickerListener {
    void injectLocationPickerFragment(LocationPickerFragment fragment);
}

/*
 * Single-method contract that takes an ImageRequestDialog to be injected.
 */
package app.dialogs;

import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog;

public interface ImageRequestDialogInjector {

        void injectImageRequestDialog(ImageRequestDialog dialog);
}

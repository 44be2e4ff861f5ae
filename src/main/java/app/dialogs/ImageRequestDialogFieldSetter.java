/*
 * Static helper that writes a given FileStore into an ImageRequestDialog's fileStore field,
 * overwriting any earlier value.
 */
package app.dialogs;

import app.devicestorage.FileStore;

import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog;

public abstract class ImageRequestDialogFieldSetter {
  public static void setField(ImageRequestDialog dialog, FileStore fileStore) {
    dialog.fileStore = fileStore;
  }
}

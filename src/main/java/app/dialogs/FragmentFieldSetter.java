/*
 * Static helper that writes a FileStore into a FileSaveDialog's fileStore field, replacing any
 * earlier value.
 */
package app.dialogs;

import app.devicestorage.FileStore;

public abstract class FragmentFieldSetter {
  public static void setField(FileSaveDialog dialog, FileStore fileStore) {
    dialog.fileStore = fileStore;
  }
}

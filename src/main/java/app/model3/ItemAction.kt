/*
 * Lists the actions an item can offer, with a lookup from a stored name.
 */
package app.model3

enum class ItemAction {
  ARCHIVE,
  EDIT,
  SHARE,
  EMAIL,
  DELETE,
  WRITE_TEXT,
  CAMERA,
  SELECT_PHOTOS,
  CREATE_INVOICE,
  CREATE_ESTIMATE,
  SELECT_DOCUMENT,
  SELECT_FILES,
  COPY,
  PRINT,
  UNARCHIVE;

  companion object {
    /**
     * Exact, case-sensitive name match that returns null for unknown names, where valueOf would
     * throw.
     */
    fun fromName(name: String) = entries.find { it.name == name }
  }
}

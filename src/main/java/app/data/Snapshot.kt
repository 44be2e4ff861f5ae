/*
 * Abstract database entry made of a key and its FirebaseData. The empty companion allows
 * extensions on Snapshot.Companion.
 */
package app.data

abstract class Snapshot {
  abstract val key: String

  abstract val data: FirebaseData

  companion object
}

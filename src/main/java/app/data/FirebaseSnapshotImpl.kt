/*
 * Data-class Snapshot that pairs an entry key with its FirebaseData.
 */
package app.data

data class FirebaseSnapshotImpl(
  override val key: String,
  override val data: FirebaseData,
) : Snapshot()

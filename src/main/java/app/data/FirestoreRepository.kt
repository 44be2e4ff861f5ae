/*
 * Keeps a FirestoreApi in a private field and declares no members.
 */
package app.data

class FirestoreRepository(
  private val firestoreApi: FirestoreApi,
) {
}

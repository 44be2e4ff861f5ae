package app.data

/**
 * Platform side of the document store. The app calls nothing on it.
 */
abstract class FirestoreApi

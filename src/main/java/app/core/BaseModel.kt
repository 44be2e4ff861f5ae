package app.core

/**
 * Platform side of app attestation. The app calls nothing on it.
 */
abstract class BaseModel

package app.client

/**
 * What the client screen is opened with: the key of the client to show, or null for a new one.
 */
abstract class ClientPresenterOptions {
    abstract fun clientKey(): String?
}

package app.context

/**
 * Platform metadata. The app calls nothing on it.
 */
abstract class ContextBase

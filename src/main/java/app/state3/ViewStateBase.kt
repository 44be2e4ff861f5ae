package app.state3

/**
 * Base of the view states in this package.
 */
abstract class ViewStateBase

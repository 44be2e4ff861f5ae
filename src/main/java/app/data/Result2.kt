package app.data

/**
 * A query by key. No query of the app sets one.
 */
abstract class Result2

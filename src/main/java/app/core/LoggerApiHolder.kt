/*
 * Mutable box for the BaseLogTree that Logger2 reads and setLoggerApi replaces.
 */
package app.core

class LoggerApiHolder(var loggerApi: BaseLogTree) {
}

package app.core

import app.common.AppLogger

class Logger2 {
    companion object LoggerFacade {
        private val loggerApiHolder = LoggerApiHolder(
            object : BaseLogTree {
                override val level: Int = 0
                override fun logInfo(message: String) { AppLogger.logInfo(message) }
                override fun logError(message: String, throwable: Throwable) {
                    AppLogger.logError(message, throwable)
                }
            }
        )

        // Level 0 passes debug and error messages, level 1 only errors.
        @JvmStatic
        fun debug(message: String) {
            if (loggerApiHolder.loggerApi.level <= 0) {
                loggerApiHolder.loggerApi.logInfo(message)
            }
        }
        @JvmStatic
        fun error(message: String, throwable: Throwable) {
            // Errors pass at level 0 or 1, debug only at 0; any level above 1 silences both.
            if (loggerApiHolder.loggerApi.level <= 1) {
                loggerApiHolder.loggerApi.logError(message, throwable)
            }
        }
        // Java callers pass a format string with its arguments, and the throwable first.
        @JvmStatic
        fun debug(format: String, vararg args: Any?) {
            debug(String.format(format, *args))
        }
        @JvmStatic
        fun error(throwable: Throwable, format: String, vararg args: Any?) {
            error(String.format(format, *args), throwable)
        }
        // An unexpected state worth reporting; it goes out as an error with its own message.
        @JvmStatic
        fun report(throwable: Throwable) {
            error(throwable.message ?: throwable.toString(), throwable)
        }
        /**
         * Level is read on every call, so a swapped tree's level applies immediately.
         */
        fun setLoggerApi(loggerApi: BaseLogTree) {
            loggerApiHolder.loggerApi = loggerApi
        }
    }
}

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
        fun debug(message: String) {
            if (loggerApiHolder.loggerApi.level <= 0) {
                loggerApiHolder.loggerApi.logInfo(message)
            }
        }
        fun error(message: String, throwable: Throwable) {
            // Errors pass at level 0 or 1, debug only at 0; any level above 1 silences both.
            if (loggerApiHolder.loggerApi.level <= 1) {
                loggerApiHolder.loggerApi.logError(message, throwable)
            }
        }
        /**
         * Level is read on every call, so a swapped tree's level applies immediately.
         */
        fun setLoggerApi(loggerApi: BaseLogTree) {
            loggerApiHolder.loggerApi = loggerApi
        }
    }
}

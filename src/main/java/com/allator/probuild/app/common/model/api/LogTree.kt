package com.allator.probuild.app.common.model.api

import app.core.BaseLogTree
import app.core.Logger2

/**
 * Forwards plain messages as info and exceptions as errors to Logger2.instance.
 */
class LogTree : BaseLogTree() {
    override fun minLevel() = 0

    override fun logMessage(message: String) {
        Logger2.instance.logInfo(message)
    }

    override fun logException(message: String, throwable: Throwable) {
        Logger2.instance.logError(throwable, message)
    }
}

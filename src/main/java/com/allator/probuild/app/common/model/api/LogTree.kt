/*
 * Routes BaseLogTree info and error messages to Logger2, passing the throwable before the message
 * for errors.
 */
package com.allator.probuild.app.common.model.api

import app.core.BaseLogTree
import logging.Logger2

class LogTree : BaseLogTree {
    override val level = 0

    override fun logInfo(message: String) {
        Logger2.log(message)
    }

    override fun logError(message: String, throwable: Throwable) {
        Logger2.logError(throwable, message)
    }
}

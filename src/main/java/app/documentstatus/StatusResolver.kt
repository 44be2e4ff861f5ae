package app.documentstatus

import app.common.DateUtils

/**
 * Decides whether a pending server status (sending, creating or queueing a PDF) is still current.
 * A status whose date is older than the allowed wait is dropped (null), so the caller shows its
 * "stuck" or "no response" fallback instead.
 */
internal object StatusResolver {

    private const val MAX_PENDING_MINUTES = 15.0

    fun resolve(status: DocumentStatus): DocumentStatus? {
        val elapsed = try {
            DateUtils.durationBetween(status.date, DateUtils.nowIso())
        } catch (e: Exception) {
            return null
        }
        return if (elapsed.inMinutes <= MAX_PENDING_MINUTES) status else null
    }
}

package app.team.resource

import app.files.FileSummary

/**
 * Told the latest summary of the file behind a team resource (a logo or a user's avatar).
 */
interface FileSummaryListener {
    fun onChanged(fileSummary: FileSummary)
}

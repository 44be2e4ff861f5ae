package app.files.data

import app.files.FileSummary

/**
 * Looks up the live summary of a file by its storage path, for report building (the document
 * preview hands one to the report; a SurveyDocument resolves through its file storage).
 */
interface PathResolver {
    fun loadFile(path: String): FileSummary?
}

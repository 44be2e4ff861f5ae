/*
 * Pairs one file's answer data with its summary so both travel together.
 */
package app.files.data

import app.files.FileSummary
import app.files.answer.FileElementAnswerFileData

class FileDataWithSummary(
    val fileData: FileElementAnswerFileData,
    val fileSummary: FileSummary
)

package document.ui.components

/**
 * A print of the preview that is asked for (DocumentEvents' print request) and not yet handed to
 * Android's PrintManager: its name is the job's and the printed document's name.
 */
data class PrintJob(val name: String)

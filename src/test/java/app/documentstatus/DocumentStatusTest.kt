/*
 * Checks DocumentStatus.getStatuses on workflow data alone. A failed workflow yields one
 * ServerCreatePdfFailed with its startedAt, an old workflow with only eventSentAt yields one
 * ServerCreatePdfStuck with that time, and null yields nothing.
 */
package app.documentstatus

import app.workflow.WorkflowData
import org.junit.Assert.assertEquals
import org.junit.Test

class DocumentStatusTest {
    @Test
    fun aFailedWorkflowShowsPdfFailedAndAnOldQueuedOneIsStuck() {
        val at = "2020-01-02T03:04:05.000Z"
        assertEquals(
            listOf(DocumentStatus.ServerCreatePdfFailed(at)),
            DocumentStatus.getStatuses(WorkflowData(startedAt = at, failed = true), null),
        )
        assertEquals(
            listOf(DocumentStatus.ServerCreatePdfStuck(at)),
            DocumentStatus.getStatuses(WorkflowData(eventSentAt = at), null),
        )
        assertEquals(emptyList<DocumentStatus>(), DocumentStatus.getStatuses(null, null))
    }
}

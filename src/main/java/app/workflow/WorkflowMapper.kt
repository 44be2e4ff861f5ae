package app.workflow

import app.list2.CollectionList
import app.sentemail.SentEmailData

/**
 * Reads a workflow's sent emails (the list of sentEmails whose workflowKey is the workflow's) for
 * its status.
 */
internal object WorkflowMapper {
    /**
     * The newest sent email: the list comes reversed, last key first. Null while the list has not
     * loaded or holds none.
     */
    fun sentEmailFor(sentEmails: CollectionList): SentEmailData? =
        sentEmails.state.value?.items?.firstNotNullOfOrNull { it.value as? SentEmailData }
}

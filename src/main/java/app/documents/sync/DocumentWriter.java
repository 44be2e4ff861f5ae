/*
 * Writes document changes to Firebase through paths built by DatabasePaths: deleting a document
 * and its list entries, saving answer text and timestamps, pushing workflow events and setting the
 * validated flag. No completion listeners are attached to any write, so failures are not reported
 * here.
 */
package app.documents.sync;

import com.allator.probuild.app.data.documents.DocumentDataInfo;
import com.allator.probuild.app.data.documents.data.Answer;
import com.allator.probuild.app.data.events.WorkflowEvent;
import app.database2.DatabasePaths;
import com.allator.probuild.app.util.DateTimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentWriter {
    private static final Logger LOG = LoggerFactory.getLogger(DocumentWriter.class);
    private final DatabasePaths dataStore;

    public DocumentWriter(DatabasePaths databasePaths) {
        this.dataStore = databasePaths;
    }

    /**
     * Always removes the document's data node and the current user's list entry. The creator's
     * entry is removed only when the data is known, is not a repeat instance and names a creator.
     */
    void clearAnswers(String documentKey, DocumentDataInfo dataInfo) {
        this.dataStore.documentRef(documentKey).ref().removeValue();
        this.dataStore.documentsListEntry(this.dataStore.userKey(), documentKey).ref().removeValue();
        if (dataInfo != null && !dataInfo.isRepeatInstance() && dataInfo.getCreatedBy() != null) {
            this.dataStore.documentsListEntry(dataInfo.getCreatedBy(), documentKey).ref().removeValue();
        }
    }

    /**
     * Writes a fresh Answer holding only the text, which replaces whatever Answer was stored at
     * that element, then stamps the document with the current time.
     */
    public void saveAnswerText(String documentKey, String elementKey, String answerText) {
        Answer answer = new Answer();
        answer.setValue(answerText);
        this.dataStore.elementAnswer(documentKey, elementKey).ref().setValue(answer);
        LOG.debug("Saving answer text for " + elementKey + ": " + answer.getValue());
        saveLastModifiedAt(documentKey, DateTimeUtils.nowIso8601());
    }

    /**
     * A null key writes nothing. push gives the event a new unique child, and the sent-at time is
     * read separately, so it may differ slightly from the event's own time.
     */
    public void submitWorkflow(String eventKey) {
        if (eventKey != null) {
            WorkflowEvent ev = new WorkflowEvent(DateTimeUtils.nowIso8601());
            ev.setTeamKey(this.dataStore.teamKey());
            ev.setUserKey(this.dataStore.userKey());
            ev.setWorkflowKey(eventKey);
            ev.setHtmlExcluded(Boolean.TRUE);
            this.dataStore.events().ref().push().setValue(ev);
            this.dataStore.workflowEventSentAt(eventKey).ref().setValue(DateTimeUtils.nowIso8601());
            LOG.debug("Workflow sent to server for processing: " + eventKey);
        }
    }

    /**
     * Overwrites unconditionally; DocumentSession.updateLastModified does the ordering check
     * before calling this.
     */
    void saveLastModifiedAt(String documentKey, String timestamp) {
        this.dataStore.documentLastModifiedAt(documentKey).ref().setValue(timestamp);
    }

    /**
     * Sets the flag to true; nothing here sets it back to false.
     */
    void markValidated(String documentKey) {
        this.dataStore.documentValidated(documentKey).ref().setValue(Boolean.TRUE);
    }
}

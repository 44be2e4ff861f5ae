/*
 * Keeps one document session in step with a timesheet watcher. Each timesheet change runs
 * refreshDocument, which closes the open session when its keys stop matching and opens a new one
 * when both keys are present. Observers get the session through LiveData. The LiveData is set
 * again with the same object whenever the session reports a session added or removed.
 */
package com.allator.probuild.app.controller.viewmodels;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.database.ConnectionManager;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.documents.elements.Element;
import app.documents.sync.DocumentSession;
import app.timesheet.periods.TeamInfoWatcher;
import app.timesheet.periods.TimesheetItemWatcher;

import com.allator.probuild.app.model.users.User;
import com.allator.probuild.barestorage.BareStorageManager;

/**
 * Owns the watcher it creates and keeps at most one open document, matching the watcher's current
 * timesheet definition key and active key.
 */
public class DocumentSessionViewModel extends ViewModel {

    private final BareStorageManager storage;

    private final SyncManager store;
    private final TeamInfoWatcher session;

    private final TeamInfoWatcher.TeamCallback stateListener = new TeamInfoWatcher.TeamCallback() {
        @Override public void onCleared() {}

        @Override
        public void onTimesheetChanged(TimesheetItemWatcher timesheetItem) {
            refreshDocument();
        }
    };

    /**
     * Element changes are ignored; only session additions and removals notify observers again.
     */
    private final DocumentSession.TimesheetControllerListener documentListener = new DocumentSession.TimesheetControllerListener() {
        @Override public void onSessionAdded(DocumentSession document) { republish(); }
        @Override public void onSessionRemoved(DocumentSession document) { republish(); }
        @Override public void onElementChanged(DocumentSession d, Element e) {}
    };


    /**
     * Null while no document is open; because setValue is used, refreshDocument and republish must
     * run on the main thread.
     */
    private final MutableLiveData<DocumentSession> liveDocument = new MutableLiveData<>();

    public DocumentSessionViewModel(UserSessionManager users, SyncManager store, BareStorageManager storage, ConnectionManager managers) {
        this.store = store;
        this.storage = storage;
        this.session = new TeamInfoWatcher(users, managers);
        this.session.addCallback(stateListener);
    }

    /**
     * Removing the listener before close stops the old session from calling republish afterwards.
     */
    private void closeDocument() {
        DocumentSession old = liveDocument.getValue();
        if (old != null) {
            old.removeObserverForAll(documentListener);
            old.close();
            liveDocument.setValue(null);
        }
    }

    private void refreshDocument() {
        String definitionKey = session.getTimesheetDefinitionKey();
        String docKey = session.getActiveKey();

        DocumentSession current = liveDocument.getValue();
        String currentDefinitionKey = (current != null) ? current.getDefinitionKey() : null;
        String currentDocKey = (current != null) ? current.getDocumentKey() : null;

        // TextUtils.equals treats two nulls as equal. Example: open keys (A, X) against watcher
        // keys (A, Y) give changed, so X closes and (A, Y) opens below.
        boolean changed = !TextUtils.equals(currentDefinitionKey, definitionKey) ||
                !TextUtils.equals(currentDocKey, docKey);

        if (changed) {
            closeDocument();
        }

        // The value is still non-null only when the keys matched, so an unchanged session is kept;
        // a null watcher key leaves nothing open.
        if (this.liveDocument.getValue() == null && definitionKey != null && docKey != null) {
            User user = session.getUser();

            DocumentSession newDoc = new DocumentSession(
                    store, storage, user, DatabasePaths.forTimesheetDocuments(user),
                    definitionKey,
                    docKey,
                    null,
                    null);

            newDoc.addObserverForAll(documentListener);
            this.liveDocument.setValue(newDoc);
        }
    }


    /**
     * Setting the same object again makes LiveData notify observers although the reference is
     * unchanged.
     */
    private void republish() {
        this.liveDocument.setValue(this.liveDocument.getValue());
    }

    public LiveData getLiveDocument() {
        return liveDocument;
    }

    /**
     * Removing the callback first keeps a late timesheet change from reopening a document after
     * closeDocument.
     */
    @Override
    public void onCleared() {
        // Clean up the callback to the session
        this.session.removeCallback(this.stateListener);

        // Clean up an documents
        closeDocument();
    }
}

/*
 * Tracks the client record behind this element through a chain of database subscriptions. Each
 * change of the root session's document info re-resolves the project key and subscribes to that
 * project. Each project load re-resolves the client key and subscribes to that client, and each
 * client load emits an answer change. A refresh re-subscribes only when the resolved key differs
 * from the current reference's key, and detach also removes the info observer.
 */
package app.documents.elements;

import android.text.TextUtils;

import app.form.changes.ChangeEvent;
import app.form.changes.ElementChange;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.clients.Client;
import com.allator.probuild.app.data.documents.DocumentDataInfo;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.model.documents.elements.ElementDefinition;
import com.allator.probuild.app.util.JsonUtils;

import app.database.ValueListener;
import app.database2.DatabasePaths;
import app.documents.sync.DocumentSession;

/**
 * Resolves a client from the answer's client key, or else from the project of the document.
 */
public class ClientProjectElement extends AnswerElement {
    private final ValueListener infoListener = new ValueListener() {
        @Override
        public void onChanged(Object value) {
            onDocumentInfoChanged((DocumentDataInfo) value);
        }

        public void onDocumentInfoChanged(DocumentDataInfo info) {
            documentInfo = info;

            // The info is stored first because resolveProjectKey and resolveClientKey both read
            // it.
            refreshProjectQuery();
        }
    };

    private final DatabasePaths databasePaths;
    private DatabaseReference clientQuery;
    private DatabaseReference projectQuery;
    private DocumentDataInfo documentInfo;
    private Project project;
    private Client client;
    private final ValueEventListener clientListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Client client = JsonUtils.fromSnapshot(dataSnapshot, Client.class);
            onClientLoaded(client);
        }

        // Cancellation is ignored, so the last loaded client or project stays in place.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    private final ValueEventListener projectListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Project project = JsonUtils.fromSnapshot(dataSnapshot, Project.class);
            onProjectLoaded(project);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    ClientProjectElement(DocumentSession documentSession, ElementDefinition elementDefinition) {
        super(documentSession, elementDefinition);

        databasePaths = documentSession.getDatabasePaths();
        documentSession.getRootSession().addDataObserver(infoListener);
    }

    private void detachClientListener() {
        if (clientQuery != null) {
            clientQuery.removeEventListener(clientListener);
            clientQuery = null;
        }
    }

    private void detachProjectListener() {
        if (projectQuery != null) {
            projectQuery.removeEventListener(projectListener);
            projectQuery = null;
        }
    }

    /**
     * The root session's document group takes precedence over the info's project key; with
     * neither, no project is watched.
     */
    private String resolveProjectKey() {
        String projectGroup = getSession().getRootSession().getDocumentGroup();

        if (projectGroup != null)
            return projectGroup;

        if (documentInfo != null)
            return documentInfo.getProjectKey();

        return null;
    }

    /**
     * Two nulls in a row are ignored, so a missing client emits once, not on every refresh; any
     * non-null load emits.
     */
    private void onClientLoaded(Client change) {
        if (client == null && change == null)
            return;

        client = change;
        emitChange(ElementChange.ofAnswer(getElementKey()));
    }

    /**
     * Example: with no client key and no reference, onClientLoaded(null) clears a held client and
     * emits. That emit returns here through onChange, finds client already null and stops.
     */
    private void refreshClientQuery() {
        String clientKey = resolveClientKey();
        if (clientQuery == null || !TextUtils.equals(clientQuery.getKey(), clientKey)) {
            detachClientListener();

            if (clientKey != null) {
                clientQuery = databasePaths.client(clientKey).ref();
                clientQuery.addValueEventListener(clientListener);
            } else
                onClientLoaded(null);
        }
    }

    /**
     * A new project can change the client key taken from it, so the client query is re-resolved.
     */
    private void onProjectLoaded(Project change) {
        if (project == null && change == null)
            return;

        project = change;
        refreshClientQuery();
    }

    private void refreshProjectQuery() {
        String projectKey = resolveProjectKey();
        if (projectQuery == null || !TextUtils.equals(projectQuery.getKey(), projectKey)) {
            detachProjectListener();

            if (projectKey != null) {
                projectQuery = databasePaths.project(projectKey).ref();
                projectQuery.addValueEventListener(projectListener);
            } else
                onProjectLoaded(null);
        }
    }

    @Override
    protected void onChange(Object change) {
        // An answer change, including the one emitted by onClientLoaded, re-resolves the client;
        // an unchanged key leaves the subscription alone, which ends the cycle.
        if (change instanceof ElementChange)
            if (((ElementChange) change).getType() == ChangeEvent.ChangeType.ELEMENT_ANSWER_CHANGE)
                refreshClientQuery();
    }

    /**
     * Returns null until the element is loaded and started and document info has arrived; a client
     * key in the answer overrides the project's.
     */
    public String resolveClientKey() {
        if (isLoaded() && isStarted() && documentInfo != null) {
            if (getAnswer().getClientKey() != null)
                return getAnswer().getClientKey();
            else if (project != null && project.getClientKey() != null)
                return project.getClientKey();
        }

        return null;
    }

    @Override
    public void detach() {
        super.detach();
        detachClientListener();
        detachProjectListener();
        getSession().getRootSession().removeDataObserver(infoListener);
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        refreshClientQuery();
    }
}

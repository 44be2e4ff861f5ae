/*
 * Keeps one document's definition and answer data in step with two Firebase nodes and spreads
 * change events through a tree of sessions. The constructor attaches value listeners to both
 * nodes, registers the session with itself and every ancestor, listens for file status and enables
 * sync for the document; close undoes most of this for the subtree. Data snapshots reach the data
 * observers and push lastModifiedAt up the parent chain. Session-added and element-changed events
 * go to keyed listeners here and then at each ancestor. Loading checks, clearing, file collection
 * and validation walk the element registry and recurse into repeat-row sessions.
 */
package app.documents.sync;

import android.os.Handler;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.documents.DocumentDataInfo;
import com.allator.probuild.app.data.documents.DocumentDefinitionInfo;
import app.crypto2.StringEncryptor;
import app.database.SyncManager;
import app.database.ValueListener;
import app.database2.DatabasePaths;
import app.documents.elements.AnswerElement;
import app.documents.elements.Element;
import app.documents.elements.ElementDefinitionLoader;
import app.documents.elements.ElementRegistry;
import app.documents.elements.RepeatElement;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;

import files.ResultCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One document's live view: it listens to the definition and data nodes, owns an element registry,
 * and forms a tree with sessions made through createChild. childSessions and pendingCallbacks are
 * keyed by definitionKey + documentKey. A null key in pendingCallbacks holds listeners for every
 * session.
 */
public class DocumentSession implements ElementRegistry.CompletionCallback {
    private static final Logger LOG = LoggerFactory.getLogger(DocumentSession.class);
    private final ResultCallback fileStatusListener;
    private final BareStorageManager fileStore;
    /**
     * Values are lists of TimesheetControllerListener, created lazily by addKeyedObserver; emptied
     * lists stay in the map until close.
     */
    private final Map pendingCallbacks;
    private final User user;
    private final SyncManager syncManager;
    private final DatabasePaths databasePaths;
    /**
     * Holds ValueListener instances; addDataObserver keeps duplicates out.
     */
    private final List dataObservers;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the session. Replays go through it so they run after the current call returns.
     */
    private final Handler handler;
    private final String documentKey;
    private final String documentGroup;
    private final String definitionKey;
    private final String dataKeyName;
    /**
     * Holds this session itself, added by registerChild(this), plus every descendant, because
     * registerChild also climbs to each ancestor. Loops over it skip this entry wherever recursing
     * into it would not end.
     */
    private final Map childSessions;
    private final DocumentSession parentSession;
    private final DocumentWriter answerWriter;
    private final ElementRegistry childrenRegistry;
    private final DatabaseReference definitionReference;
    private final DatabaseReference dataReference;
    private final List definitionObservers;
    private DocumentDefinitionInfo documentDefinition;
    private DocumentDataInfo documentData;
    private final StringEncryptor dataEncryptor;
    private final ElementDefinitionLoader definitionLoader;
    /**
     * Caches a true result of isLoaded; nothing sets it back to false.
     */
    private boolean dataLoaded;

    /**
     * Listener contract fed by notifyChildAdded, notifyChildChanged and removeKeyedObserver; keyed
     * and catch-all listeners share it.
     */
    public interface TimesheetControllerListener {
        void onElementChanged(DocumentSession session, Element element);
        void onSessionAdded(DocumentSession session);
        void onSessionRemoved(DocumentSession session);
    }

    /**
     * Runs on the handler for a keyed listener. It replays the single session, then posts the
     * first afterReplay Runnable, if any, so that Runnable runs after this replay finishes.
     */
    private void replaySessionAdded(TimesheetControllerListener listener, DocumentSession session, Runnable[] afterReplay) {
        listener.onSessionAdded(session);
        // Only afterReplay[0] is used; further Runnables are ignored.
        if (afterReplay == null || afterReplay.length <= 0) {
            return;
        }
        this.handler.post(afterReplay[0]);
    }

    /**
     * Catch-all replay: the listener hears about this session if attached and about each attached
     * session in childSessions, and afterReplay[0] is then posted last.
     */
    private void notifyAllChildren(TimesheetControllerListener listener, Runnable[] afterReplay) {
        if (isAttached()) {
            listener.onSessionAdded(this);
        }
        for (DocumentSession session : (Collection<DocumentSession>) this.childSessions.values()) {
            if (session.isAttached()) {
                listener.onSessionAdded(session);
            }
        }
        if (afterReplay == null || afterReplay.length <= 0) {
            return;
        }
        this.handler.post(afterReplay[0]);
    }

    /**
     * Reads documentData when the posted runnable runs, not when it was posted, so a newer
     * snapshot may be delivered.
     */
    private void replayData(ValueListener valueListener) {
        valueListener.onChanged(this.documentData);
    }

    private void notifyDataObservers() {
        // A child with a timestamp pushes it to its parent before its own observers hear, so
        // ancestors may save a newer lastModifiedAt first.
        if (!isRoot() && this.documentData != null && this.documentData.getLastModifiedAt() != null) {
            this.parentSession.updateLastModified(this.documentData.getLastModifiedAt());
        }
        for (ValueListener valueListener : (List<ValueListener>) this.dataObservers) {
            valueListener.onChanged(this.documentData);
        }
    }

    private void notifyDefinitionLoaded() {
        for (ValueListener valueListener : (List<ValueListener>) this.definitionObservers) {
            valueListener.onChanged(this.documentDefinition);
        }
    }

    /**
     * For a key, the replay happens only if that session is registered here and attached.
     * Otherwise nothing is posted, not even afterReplay, and the listener waits for
     * notifyChildAdded instead. A null key replays every session.
     */
    private void dispatchChildCallback(String sessionKey, final TimesheetControllerListener listener, final Runnable... afterReplay) {
        if (sessionKey != null) {
            final DocumentSession session = (DocumentSession) this.childSessions.get(sessionKey);
            if (session == null || !session.isAttached()) {
                return;
            }
            this.handler.post(() -> replaySessionAdded(listener, session, afterReplay));
            return;
        }
        this.handler.post(() -> notifyAllChildren(listener, afterReplay));
    }

    /**
     * Delivers to the listeners keyed for this session and to the catch-all ones, then repeats at
     * the parent with the same session, so a listener on any ancestor also hears. For example, a
     * grandchild with definitionKey "d" and documentKey "7" is looked up as "d7" here, in its
     * parent and in the root. An unattached session produces no calls at any level.
     */
    private void notifyChildAdded(DocumentSession session) {
        if (session.isAttached()) {
            String sessionKey = session.getDefinitionKey() + session.getDocumentKey();
            if (this.pendingCallbacks.containsKey(sessionKey)) {
                Iterator it = ((List) this.pendingCallbacks.get(sessionKey)).iterator();
                while (it.hasNext()) {
                    ((TimesheetControllerListener) it.next()).onSessionAdded(session);
                }
            }
            if (this.pendingCallbacks.containsKey(null)) {
                Iterator it2 = ((List) this.pendingCallbacks.get(null)).iterator();
                while (it2.hasNext()) {
                    ((TimesheetControllerListener) it2.next()).onSessionAdded(session);
                }
            }
            if (isRoot()) {
                return;
            }
            this.parentSession.notifyChildAdded(session);
        }
    }

    /**
     * Mirrors notifyChildAdded for element changes, with the same key lookup, catch-all delivery,
     * attached check and climb to the root.
     */
    private void notifyChildChanged(DocumentSession session, Element element) {
        if (session.isAttached()) {
            String sessionKey = session.getDefinitionKey() + session.getDocumentKey();
            if (this.pendingCallbacks.containsKey(sessionKey)) {
                Iterator it = ((List) this.pendingCallbacks.get(sessionKey)).iterator();
                while (it.hasNext()) {
                    ((TimesheetControllerListener) it.next()).onElementChanged(session, element);
                }
            }
            if (this.pendingCallbacks.containsKey(null)) {
                Iterator it2 = ((List) this.pendingCallbacks.get(null)).iterator();
                while (it2.hasNext()) {
                    ((TimesheetControllerListener) it2.next()).onElementChanged(session, element);
                }
            }
            if (isRoot()) {
                return;
            }
            this.parentSession.notifyChildChanged(session, element);
        }
    }

    /**
     * Adds the session and announces it only on first registration, yet always continues to the
     * parent, so every ancestor gains an entry. A session that is not yet attached is announced
     * later through onComplete.
     */
    private void registerChild(DocumentSession session) {
        if (!this.childSessions.containsKey(session.getDefinitionKey() + session.getDocumentKey())) {
            this.childSessions.put(session.getDefinitionKey() + session.getDocumentKey(), session);
            notifyChildAdded(session);
        }
        if (isRoot()) {
            return;
        }
        this.parentSession.registerChild(session);
    }

    /**
     * A listener already in the list is neither added again nor replayed. A new one is stored
     * first and then replayed through the handler.
     */
    private void addKeyedObserver(String sessionKey, TimesheetControllerListener listener, Runnable... afterReplay) {
        if (!this.pendingCallbacks.containsKey(sessionKey)) {
            this.pendingCallbacks.put(sessionKey, new ArrayList());
        }
        List listeners = (List) this.pendingCallbacks.get(sessionKey);
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        dispatchChildCallback(sessionKey, listener, afterReplay);
    }

    /**
     * Removes the listener, then tells it synchronously about the sessions it covered that are
     * attached. For a null key this means this session and every attached registered one.
     */
    private void removeKeyedObserver(String sessionKey, TimesheetControllerListener listener) {
        DocumentSession session;
        if (this.pendingCallbacks.containsKey(sessionKey)) {
            ((List) this.pendingCallbacks.get(sessionKey)).remove(listener);
        }
        if (sessionKey == null) {
            if (isAttached()) {
                listener.onSessionRemoved(this);
            }
            for (DocumentSession child : (Collection<DocumentSession>) this.childSessions.values()) {
                if (child.isAttached()) {
                    listener.onSessionRemoved(child);
                }
            }
            return;
        }
        // Nothing is reported when the key names no registered session or that session is not
        // attached; the listener has been removed either way.
        if (!this.childSessions.containsKey(sessionKey) || (session = (DocumentSession) this.childSessions.get(sessionKey)) == null || !session.isAttached()) {
            return;
        }
        listener.onSessionRemoved(session);
    }

    /**
     * Resets each top-level element and clears every repeat row's session recursively, so the
     * rows' stored data are deleted as well. The writer then deletes this document's stored data.
     */
    private void clearAnswers() {
        for (int i = 0; i < this.childrenRegistry.getCount(); i++) {
            Element element = (Element) this.childrenRegistry.getValueAt(i);
            element.reset();
            if (element instanceof RepeatElement) {
                RepeatElement repeatElement = (RepeatElement) element;
                for (int row = 0; row < repeatElement.getElementCount(); row++) {
                    repeatElement.getElementByKey(repeatElement.getRowKeyAt(row)).clearAnswers();
                }
            }
        }
        // The current documentData goes with the request so the writer can decide whether the
        // creator's list entry is removed too; with null data it is not.
        this.answerWriter.clearAnswers(this.documentKey, this.documentData);
    }

    /**
     * The child shares this session's stores, user, dataKeyName and documentGroup; the two keys
     * given are its own.
     */
    public DocumentSession createChild(String definitionKey, String documentKey, ElementDefinitionLoader elementDefinitionLoader) {
        // Uses the private constructor, so the new child registers with this session and every
        // ancestor and starts its own Firebase listeners right away.
        return new DocumentSession(this.syncManager, this.fileStore, this.user, this.databasePaths, this, definitionKey, documentKey, this.dataKeyName, this.documentGroup, elementDefinitionLoader);
    }

    /**
     * Throws unless fully loaded. File keys come from element definitions, not document data, so
     * they are still available after clearAnswers clears the data. Each matching file reference is then
     * released.
     */
    public void clearAnswersAndFiles() {
        requireLoaded();
        clearAnswers();
        Iterator it = collectFilePaths().iterator();
        while (it.hasNext()) {
            this.fileStore.getFileReference((String) it.next()).getRequest().reupload();
        }
    }

    /**
     * Skips the whole chain when this session has no data or no timestamp. It compares strings
     * lexicographically and saves only when the incoming value sorts later, which orders correctly
     * only when both use the same fixed-width format such as the ISO-8601 written by
     * DocumentWriter. It still forwards upward when no save happens.
     */
    private void updateLastModified(String lastModifiedAt) {
        if (this.documentData == null || this.documentData.getLastModifiedAt() == null) {
            return;
        }
        if (this.documentData.getLastModifiedAt().compareTo(lastModifiedAt) < 0) {
            this.answerWriter.saveLastModifiedAt(this.documentKey, lastModifiedAt);
        }
        if (isRoot()) {
            return;
        }
        this.parentSession.updateLastModified(lastModifiedAt);
    }

    /**
     * Checks this session and, through isLoaded, every repeat row beneath it.
     */
    private void requireLoaded() {
        if (!isLoaded()) {
            throw new IllegalArgumentException("Document and children must be loaded first.");
        }
    }

    /**
     * Collects a storage path for every file key in each AnswerElement's answer, plus the paths
     * from each repeat row, whose own call requires that row to be loaded. The set drops
     * duplicates.
     */
    public Set collectFilePaths() {
        requireLoaded();
        HashSet hashSet = new HashSet();
        for (int i = 0; i < this.childrenRegistry.getCount(); i++) {
            Element element = (Element) this.childrenRegistry.getValueAt(i);
            if (element instanceof AnswerElement) {
                AnswerElement answerElement = (AnswerElement) element;
                if (!answerElement.getAnswer().getFiles().isEmpty()) {
                    Iterator it = answerElement.getAnswer().getFiles().keySet().iterator();
                    while (it.hasNext()) {
                        hashSet.add(this.databasePaths.elementAnswerFile(this.documentKey, answerElement.getElementKey(), (String) it.next()).path());
                    }
                }
            }
            if (element instanceof RepeatElement) {
                RepeatElement repeatElement = (RepeatElement) element;
                for (int row = 0; row < repeatElement.getElementCount(); row++) {
                    hashSet.addAll(repeatElement.getElementByKey(repeatElement.getRowKeyAt(row)).collectFilePaths());
                }
            }
        }
        return hashSet;
    }

    public ElementRegistry getChildrenRegistry() {
        return this.childrenRegistry;
    }

    /**
     * Replaces documentDefinition on every snapshot and then calls definitionObservers; on
     * cancellation it only logs, so the previous definition stays.
     */
    class DefinitionListener implements ValueEventListener {
        DefinitionListener() {
        }

        @Override // com.google.firebase.database.ValueEventListener
        public void onDataChange(DataSnapshot dataSnapshot) {
            DocumentSession.this.documentDefinition = JsonUtils.fromSnapshot(dataSnapshot, DocumentDefinitionInfo.class);
            DocumentSession.this.notifyDefinitionLoaded();
        }

        @Override // com.google.firebase.database.ValueEventListener
        public void onCancelled(DatabaseError databaseError) {
            DocumentSession.LOG.warn("Failed to load data snapshot.", databaseError.toException());
        }
    }

    private final ValueEventListener definitionListener = new DefinitionListener();

    /**
     * Replaces documentData on every snapshot and runs notifyDataObservers, which also pushes the
     * timestamp upward. A cancellation only logs and keeps the old data.
     */
    class DataListener implements ValueEventListener {
        DataListener() {
        }

        @Override // com.google.firebase.database.ValueEventListener
        public void onDataChange(DataSnapshot dataSnapshot) {
            DocumentSession.this.documentData = JsonUtils.fromSnapshot(dataSnapshot, DocumentDataInfo.class);
            DocumentSession.this.notifyDataObservers();
        }

        @Override // com.google.firebase.database.ValueEventListener
        public void onCancelled(DatabaseError databaseError) {
            DocumentSession.LOG.warn("Failed to load data snapshot.", databaseError.toException());
        }
    }

    private final ValueEventListener dataListener = new DataListener();

    /**
     * Each session adds its own listener to the shared storage manager. It acts only on statuses
     * for its documentKey whose element key maps to an AnswerElement in this registry.
     */
    class FileStatusListener implements ResultCallback {
        FileStatusListener() {
        }

        @Override // files.ResultCallback
        public void onResult(ActiveFileStatus activeFileStatus) {
            Element element;
            if (activeFileStatus.matchesDocumentKey(DocumentSession.this.documentKey) && (element = (Element) DocumentSession.this.childrenRegistry.getValueByKey(activeFileStatus.getPathKeyMapper().getElementKey())) != null && (element instanceof AnswerElement)) {
                ((AnswerElement) element).onFileStatusChanged(activeFileStatus);
            }
        }
    }

    public BareStorageManager getStorage() {
        return this.fileStore;
    }

    public StringEncryptor getEncryptor() {
        return this.dataEncryptor;
    }

    /**
     * True only when the registry reports everything loaded and every repeat row's session is
     * loaded, checked recursively through rows of rows.
     */
    public boolean isLoaded() {
        // Once everything has loaded the result is cached.
        if (this.dataLoaded) {
            return true;
        }
        if (!this.childrenRegistry.isAllLoaded()) {
            return false;
        }
        for (int i = 0; i < this.childrenRegistry.getCount(); i++) {
            Element element = (Element) this.childrenRegistry.getValueAt(i);
            if (element instanceof RepeatElement) {
                RepeatElement repeatElement = (RepeatElement) element;
                for (int row = 0; row < repeatElement.getElementCount(); row++) {
                    if (!repeatElement.getElementByKey(repeatElement.getRowKeyAt(row)).isLoaded()) {
                        return false;
                    }
                }
            }
        }
        this.dataLoaded = true;
        return true;
    }

    public String getDefinitionKey() {
        return this.definitionKey;
    }

    public String getDocumentKey() {
        return this.documentKey;
    }

    public DocumentWriter getAnswerWriter() {
        return this.answerWriter;
    }

    /**
     * Unlike isLoaded, this looks only at this session's registry, not at repeat-row sessions.
     */
    public boolean isAttached() {
        return this.childrenRegistry.isAllLoaded();
    }

    public boolean isRoot() {
        return this.parentSession == null;
    }

    /**
     * The key is the plain concatenation, so definitionKey "d" with documentKey "7" gives "d7",
     * the same form registerChild uses.
     */
    public void addObserver(String definitionKey, String documentKey, TimesheetControllerListener listener, Runnable... afterReplay) {
        addKeyedObserver(definitionKey + documentKey, listener, afterReplay);
    }

    /**
     * Registers under the null key, so the listener hears about every session registered here,
     * including descendants.
     */
    public void addObserverForAll(TimesheetControllerListener listener, Runnable... afterReplay) {
        addKeyedObserver(null, listener, afterReplay);
    }

    /**
     * The listener is stored once, but every call while data exists posts another replay of the
     * current data.
     */
    public void addDataObserver(final ValueListener valueListener) {
        if (!this.dataObservers.contains(valueListener)) {
            this.dataObservers.add(valueListener);
        }
        if (this.documentData != null) {
            this.handler.post(() -> replayData(valueListener));
        }
    }

    /**
     * Only removes; it sends no final callback.
     */
    public void removeDataObserver(ValueListener valueListener) {
        this.dataObservers.remove(valueListener);
    }

    /**
     * Passes forcedRequired to the matching element here and in every registered session.
     * This session is skipped because childSessions contains it, and recursing into it would never
     * end.
     */
    public void setForcedRequired(String elementKey, boolean forcedRequired) {
        Element element = (Element) this.childrenRegistry.getValueByKey(elementKey);
        if (element != null) {
            element.setForcedRequired(forcedRequired);
        }
        for (DocumentSession documentSession : (Collection<DocumentSession>) this.childSessions.values()) {
            if (documentSession != this) {
                documentSession.setForcedRequired(elementKey, forcedRequired);
            }
        }
    }

    /**
     * Builds the same concatenated key as addObserver; the listener is told of the session's
     * removal if that session is attached.
     */
    public void removeObserver(String definitionKey, String documentKey, TimesheetControllerListener listener) {
        removeKeyedObserver(definitionKey + documentKey, listener);
    }

    /**
     * The listener receives onSessionRemoved for this session and each attached registered session
     * before it is dropped.
     */
    public void removeObserverForAll(TimesheetControllerListener listener) {
        removeKeyedObserver(null, listener);
    }

    /**
     * Returns false without writing when not fully loaded. It reports onElementChanged only for
     * the first inactive element and writes the validated flag only when every element is active.
     * For elements [active, inactive, inactive], one notification goes out for the second and the
     * result is false.
     */
    public boolean markDataComplete() {
        if (!isLoaded()) {
            return false;
        }
        boolean allActive = true;
        for (int i = 0; i < this.childrenRegistry.getCount(); i++) {
            Element element = (Element) this.childrenRegistry.getValueAt(i);
            if (!element.isActive()) {
                if (allActive) {
                    notifyChildChanged(this, element);
                }
                allActive = false;
            }
        }
        if (allActive) {
            this.answerWriter.markValidated(this.documentKey);
        }
        return allActive;
    }

    @Override
    public void onComplete() {
        notifyChildAdded(this);
    }

    public DocumentSession getParentSession() {
        return this.parentSession;
    }

    public String getDocumentGroup() {
        return this.documentGroup;
    }

    /**
     * Identity is definitionKey plus documentKey, matching the map keys. Both must be non-null.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DocumentSession)) {
            return false;
        }
        DocumentSession documentSession = (DocumentSession) obj;
        return this.definitionKey.equals(documentSession.definitionKey) && this.documentKey.equals(documentSession.documentKey);
    }

    /**
     * Walks parentSession links until one is null.
     */
    public DocumentSession getRootSession() {
        DocumentSession documentSession = this.parentSession;
        return documentSession != null ? documentSession.getRootSession() : this;
    }

    /**
     * Combines the same two keys as equals, so equal sessions hash alike; like equals, it needs
     * both keys non-null.
     */
    public int hashCode() {
        return (this.definitionKey.hashCode() * 31) + this.documentKey.hashCode();
    }

    public DatabasePaths getDatabasePaths() {
        return this.databasePaths;
    }

    /**
     * Makes a root session with its own ElementDefinitionLoader for the definitionKey; close
     * releases that loader.
     */
    public DocumentSession(SyncManager syncManager, BareStorageManager barestorageManager, User user, DatabasePaths databasePaths, String definitionKey, String documentKey, String dataKeyName, String documentGroup) {
        this(syncManager, barestorageManager, user, databasePaths, null, definitionKey, documentKey, dataKeyName, documentGroup, new ElementDefinitionLoader(databasePaths, definitionKey));
    }

    /**
     * The collections, writer and registry are built before registerChild, which reads
     * childSessions, pendingCallbacks and isAttached. Listeners and sync follow as the last steps.
     */
    private DocumentSession(SyncManager syncManager, BareStorageManager barestorageManager, User user, DatabasePaths databasePaths, DocumentSession documentSession, String definitionKey, String documentKey, String dataKeyName, String documentGroup, ElementDefinitionLoader elementDefinitionLoader) {
        this.fileStatusListener = new FileStatusListener();
        this.handler = new Handler();
        this.childSessions = new HashMap();
        this.pendingCallbacks = new HashMap();
        this.definitionObservers = new ArrayList();
        this.dataObservers = new ArrayList();
        this.syncManager = syncManager;
        this.fileStore = barestorageManager;
        this.user = user;
        this.databasePaths = databasePaths;
        this.answerWriter = new DocumentWriter(databasePaths);
        this.parentSession = documentSession;
        this.definitionKey = definitionKey;
        this.documentKey = documentKey;
        this.dataKeyName = dataKeyName;
        // With no dataKeyName, the user's team encryptor is used instead of a named one.
        this.dataEncryptor = dataKeyName != null ? user.getDataEncryptor(dataKeyName) : user.getTeamDataEncryptor();
        this.documentGroup = documentGroup;
        this.definitionLoader = elementDefinitionLoader;
        this.childrenRegistry = new ElementRegistry(this, elementDefinitionLoader, this);
        this.definitionReference = databasePaths.globalInfo(definitionKey).ref();
        this.definitionReference.addValueEventListener(this.definitionListener);
        this.dataReference = databasePaths.documentInfo(documentKey).ref();
        this.dataReference.addValueEventListener(this.dataListener);
        // Puts this session into its own childSessions and into every ancestor's, which is why
        // loops over the map skip this.
        registerChild(this);
        barestorageManager.addListener(this.fileStatusListener);
        syncManager.setDocumentSync(user, documentKey, true);
    }

    /**
     * Closes every other registered session, and only a root closes its definition loader. It then
     * detaches this session's observers, Firebase and storage listeners and empties its maps.
     */
    public void close() {
        for (DocumentSession documentSession : (Collection<DocumentSession>) this.childSessions.values()) {
            if (documentSession != this) {
                documentSession.close();
            }
        }
        if (isRoot()) {
            this.definitionLoader.close();
        }
        this.definitionObservers.clear();
        this.dataObservers.clear();
        this.definitionReference.removeEventListener(this.definitionListener);
        this.dataReference.removeEventListener(this.dataListener);
        this.childrenRegistry.close();
        this.childSessions.clear();
        this.pendingCallbacks.clear();
        this.fileStore.removeListener(this.fileStatusListener);
    }
}

/*
 * Keeps one form element's answer in step with the realtime database. A listener on the element's
 * answer path loads each snapshot into an ElementAnswer. Local edits are coerced, encrypted and
 * written back through the session's answer writer, and their encrypted text is remembered so the
 * echo from the database is skipped. Every change, including file list updates from the
 * PostImageList, goes through emitChange. emitChange refreshes the required state, calls the
 * onChange hook and forwards the change to the session's children registry. detach drops the
 * database and file listeners.
 */
package app.documents.elements;

import app.form.changes.ChangeEvent;
import app.form.changes.ElementChange;
import app.form.changes.FileChange;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.documents.data.Answer;
import com.allator.probuild.app.model.documents.elements.ElementDefinition;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;

import app.listeners.ListUpdateCallback;
import app.documents.sync.DocumentSession;
import app.documents.sync.PostImageFileWatcher;
import app.documents.sync.PostImageList;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnswerElement extends Element {
    private static final Logger LOG = LoggerFactory.getLogger(AnswerElement.class);
    private final DatabaseReference answerRef;
    private final ElementAnswer elementAnswer;
    private final PostImageList postImages;
    /**
     * Adapts the generic list callback: each item is cast to PostImageFileWatcher, and every
     * insert, move or removal becomes a FileChange for the file path; only a change carries its
     * payload along.
     */
    private final ListUpdateCallback fileListener = new ListUpdateCallback() {
        public void onFileInserted(int index, String path, PostImageFileWatcher fileWatcher) {
            emitChange(FileChange.ofFile(path));
        }

        public void onFileChanged(int index, String path, PostImageFileWatcher fileWatcher, Object payload) {
            emitChange(FileChange.ofFilePayload(path, payload));
        }

        public void onFileMoved(int fromIndex, int toIndex, String path, PostImageFileWatcher fileWatcher) {
            emitChange(FileChange.ofFile(path));
        }

        public void onFileRemoved(int index, String path, PostImageFileWatcher fileWatcher) {
            emitChange(FileChange.ofFile(path));
        }

        @Override
        public void onInserted(int index, String path, Object item) {
            onFileInserted(index, path, (PostImageFileWatcher) item);
        }

        @Override
        public void onChanged(int index, String path, Object item, Object payload) {
            onFileChanged(index, path, (PostImageFileWatcher) item, payload);
        }

        @Override
        public void onMoved(int fromIndex, int toIndex, String path, Object item) {
            onFileMoved(fromIndex, toIndex, path, (PostImageFileWatcher) item);
        }

        @Override
        public void onRemoved(int index, String path, Object item) {
            onFileRemoved(index, path, (PostImageFileWatcher) item);
        }
    };
    /**
     * Runs for the first snapshot and for each later update. A path with no data gives null from
     * fromSnapshot, and an empty Answer is used instead so the element is still started and given
     * its default. onCancelled only logs, so the last answer stays.
     */
    private final ValueEventListener answerListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Answer answer = JsonUtils.fromSnapshot(dataSnapshot, Answer.class);
            applyLoadedAnswer(answer == null ? new Answer() : answer);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            LOG.warn("Answer listener cancelled in " + getSession().getDocumentKey() + " for " + getElementKey() + ": " + databaseError.getMessage(), databaseError.toException());
        }
    };
    /**
     * Encrypted texts of values this element wrote and has not yet seen come back; each is
     * compared as text against a snapshot's value to spot the echo of a local write.
     */
    private final List pendingLocalValues = new ArrayList<>();
    /**
     * Stays false until computeActive first runs; until then emitChange skips recomputing the
     * required state.
     */
    private boolean evaluated;
    private String requiredState;

    AnswerElement(DocumentSession documentSession, ElementDefinition elementDefinition) {
        super(documentSession, elementDefinition);

        answerRef = documentSession.getDatabasePaths().elementAnswer(documentSession.getDocumentKey(), elementDefinition.getElementKey()).ref();
        answerRef.addValueEventListener(answerListener);
        // The data type fixes how every value is coerced, parsed and checked for presence; the
        // session's encryptor serves both directions.
        this.elementAnswer = new ElementAnswer(elementDefinition.getDefinition().getConfiguration().getDataType(), documentSession.getEncryptor());
        this.postImages = new PostImageList(documentSession.getStorage(), documentSession.getDatabasePaths(), documentSession.getDocumentKey(), elementDefinition.getElementKey());
        this.postImages.addItemListener(fileListener);
    }

    /**
     * If the snapshot's value text is a pending local write, that entry is removed and nothing
     * else happens, so a local edit is not applied twice. Otherwise the field for the data type is
     * updated and a change is emitted only if it really changed. The remaining pending entries are
     * then cleared, because the remote state overrides them. Finally the element is started and
     * given its default if still empty.
     */
    private void applyLoadedAnswer(Answer answer) {
        if (answer.getValue() != null && pendingLocalValues.remove(answer.getValue().toString())) {
            LOG.debug("Local processed value already, ignoring loaded answer in " + getSession().getDocumentKey() + " for " + getElementKey());
            return;
        }

        String dataType = getDefinition().getConfiguration().getDataType();
        if (TextUtils.equals(dataType, "file")) {
            if (elementAnswer.setFiles(answer.getFiles())) {
                emitChange(ElementChange.ofAnswer(getElementKey()));
                LOG.debug("Loaded snapshot answer for files in " + getSession().getDocumentKey() + " for " + getElementKey());
            }
        } else if (TextUtils.equals(dataType, "client")) {
            if (elementAnswer.setClientKey(answer.getClientKey())) {
                emitChange(ElementChange.ofAnswer(getElementKey()));
                LOG.debug("Loaded snapshot answer for client in " + getSession().getDocumentKey() + " for " + getElementKey());
            }
        } else if (TextUtils.equals(dataType, "contract")) {
            if (elementAnswer.setContractKey(answer.getContractKey())) {
                emitChange(ElementChange.ofAnswer(getElementKey()));
                LOG.debug("Loaded snapshot answer for contract in " + getSession().getDocumentKey() + " for " + getElementKey());
            }
        } else {
            // A value that cannot be decrypted leaves the answer as it was; one that decrypts but
            // cannot be parsed as a primitive of the data type becomes null.
            if (elementAnswer.decryptValue(answer.getValue())) {
                emitChange(ElementChange.ofAnswer(getElementKey()));
                LOG.debug("Loaded snapshot answer for general in " + getSession().getDocumentKey() + " for " + getElementKey());
            }
        }

        // clear pending
        pendingLocalValues.clear();

        // start element
        start();

        // check if default value is set
        applyDefaultValue();
    }

    /**
     * Ignored until the element is loaded. setValue reports whether the coerced value differs, so
     * repeating an answer writes and emits nothing. Example: an integer element holding 5L given
     * "5" coerces to 5L and stops here.
     */
    private void updateAnswer(Object newValue, ChangeEvent changeEvent) {
        if (isLoaded()) {
            if (elementAnswer.setValue(newValue)) {
                String encrypted = elementAnswer.encryptValue();
                // A null value encrypts to null and is not recorded, since applyLoadedAnswer never
                // matches a null snapshot value; the write still goes out.
                if (encrypted != null)
                    pendingLocalValues.add(encrypted);

                getSession().getAnswerWriter().saveAnswerText(getSessionKey(), getElementKey(), encrypted);
                emitChange(changeEvent);
            }
        }
    }

    /**
     * Runs after every applied snapshot but only fills an empty answer, and saves the default
     * without emitting a change. For a boolean element hasValue is always true, so no default is
     * set there.
     */
    private void applyDefaultValue() {
        if (!elementAnswer.hasValue()) {
            elementAnswer.setDefaultValue(getDefinition().getConfiguration().getDefaultValue());

            if (elementAnswer.hasValue()) {
                String encrypted = elementAnswer.encryptValue();
                if (encrypted != null)
                    pendingLocalValues.add(encrypted);

                getSession().getAnswerWriter().saveAnswerText(getSessionKey(), getElementKey(), encrypted);
            }
        }
    }

    public ElementAnswer getAnswer() {
        return elementAnswer;
    }

    public String getRequiredState() {
        return requiredState;
    }

    /**
     * computeActive may call back into emitChange when the required state flips. The nested pass
     * recomputes, finds the same state and emits nothing, so the recursion stops after one level.
     */
    protected void emitChange(Object change) {
        if (evaluated)
            computeActive();

        onChange(change);

        getSession().getChildrenRegistry().updateValue(getElementKey(), change);
    }

    protected void onChange(Object change) {
    }

    /**
     * Looks up the watcher by the status's answer file name; statuses for files not in the list
     * are ignored.
     */
    public void onFileStatusChanged(ActiveFileStatus fileStatus) {
        String key = fileStatus.getPathKeyMapper().getAnswerFileName();
        PostImageFileWatcher item = (PostImageFileWatcher) postImages.getValueByKey(key);
        if (item != null)
            item.onStateChanged(fileStatus);
    }

    public void applyAnswer(Object value) {
        updateAnswer(value, ElementChange.ofAnswer(getElementKey()));
    }

    public void applyForcedAnswer(Object value) {
        updateAnswer(value, ElementChange.ofForcedAnswer(getElementKey()));
    }

    /**
     * An "answer" attribute arrives as text and is coerced to the element's data type by
     * updateAnswer.
     */
    @Override
    public void onValueChanged(String attribute, String value) {
        super.onValueChanged(attribute, value);

        if ("answer".equals(attribute))
            applyAnswer(value);
    }

    @Override
    public void detach() {
        super.detach();
        answerRef.removeEventListener(answerListener);
        postImages.removeItemListener(fileListener);
        postImages.close();
    }

    @Override
    public boolean computeActive() {
        // compute required state
        String previousRole = requiredState;
        // Required only when visible and flagged yet empty; a boolean element is never required
        // because hasValue is always true for it.
        if (isVisible() && isFlagged() && !elementAnswer.hasValue())
            requiredState = "required";
        else
            requiredState = null;

        // check if required state changed
        if (!TextUtils.equals(requiredState, previousRole))
            emitChange(ElementChange.ofAnswer(getElementKey()));

        // Set after the comparison, so the first call fixes the state without the nested
        // emitChange re-entering this method.
        evaluated = true;

        // valid when nothing is required
        return requiredState == null;
    }
}

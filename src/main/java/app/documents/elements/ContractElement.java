/*
 * Loads the contract named by the answer's contract key and keeps a database subscription on it.
 * An answer change is emitted whenever the contract arrives, changes or is cleared. Answer
 * changes, and the element's load, re-resolve the key and re-subscribe only when it differs from
 * the key of the current reference.
 */
package app.documents.elements;

import android.text.TextUtils;

import app.form.changes.ChangeEvent;
import app.form.changes.ElementChange;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.contracts.Contract;
import com.allator.probuild.app.model.documents.elements.ElementDefinition;
import com.allator.probuild.app.util.JsonUtils;

import app.database2.DatabasePaths;
import app.documents.sync.DocumentSession;

public class ContractElement extends AnswerElement {
    private final DatabasePaths databasePaths;
    private DatabaseReference contractQuery;
    private Contract contract;
    private final ValueEventListener contractListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Contract contract = JsonUtils.fromSnapshot(dataSnapshot, Contract.class);
            onContractLoaded(contract);
        }

        // The subscription is dropped and the contract cleared, which emits once if a contract was
        // held.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            detachContractListener();
            onContractLoaded(null);
        }
    };

    ContractElement(DocumentSession documentSession, ElementDefinition elementDefinition) {
        super(documentSession, elementDefinition);

        databasePaths = documentSession.getDatabasePaths();
    }

    private void detachContractListener() {
        if (contractQuery != null) {
            contractQuery.removeEventListener(contractListener);
            contractQuery = null;
        }
    }

    /**
     * Two nulls in a row are ignored. This ends the cycle where the emitted answer change calls
     * refreshContractQuery again and finds no key.
     */
    private void onContractLoaded(Contract change) {
        if (contract == null && change == null)
            return;

        contract = change;
        emitChange(ElementChange.ofAnswer(getElementKey()));
    }

    private void refreshContractQuery() {
        String contractKey = resolveContractKey();
        if (contractQuery == null || !TextUtils.equals(contractQuery.getKey(), contractKey)) {
            detachContractListener();

            if (contractKey != null) {
                contractQuery = databasePaths.contract(contractKey).ref();
                contractQuery.addValueEventListener(contractListener);
            } else
                onContractLoaded(null);
        }
    }

    @Override
    protected void onChange(Object change) {
        if (change instanceof ElementChange)
            if (((ElementChange) change).getType() == ChangeEvent.ChangeType.ELEMENT_ANSWER_CHANGE)
                refreshContractQuery();
    }

    /**
     * Null until the element is loaded and started; the answer is the only source of the key.
     */
    public String resolveContractKey() {
        if (isLoaded() && isStarted()) {
            if (getAnswer().getContractKey() != null)
                return getAnswer().getContractKey();
        }

        return null;
    }

    @Override
    public void detach() {
        super.detach();
        detachContractListener();
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        refreshContractQuery();
    }
}

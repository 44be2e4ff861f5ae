/*
 * Writes contract data through DatabasePaths. createContract pushes a key under the
 * active-contracts list with value true, then stores the Contract body under contract(key).
 * copyContract pushes the body directly under contracts() with copiedFrom set, and adds no active
 * marker. deleteContract removes only the active marker and clears any estimate or invoice default
 * that names it. deleteContractCopy removes the body itself. Defaults hold a contract key.
 */
package app.database;

import app.listeners.KeyedValue;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.allator.probuild.app.data.contracts.Contract;
import com.allator.probuild.app.data.contracts.ContractDefaults;
import app.database2.DatabasePaths;
import com.allator.probuild.app.util.DateTimeUtils;

public class ContractRepository {
    private final DatabasePaths paths;

    public ContractRepository(DatabasePaths paths) {
        this.paths = paths;
    }

    public KeyedValue createContract(String name, String text) {
        // The marker and the body are two separate writes. The marker's push key names the body.
        DatabaseReference ref = paths.activeContracts().ref().push();
        ref.setValue(true);
        String contractKey = ref.getKey();
        Contract contract = new Contract();
        contract.setName(name);
        contract.setText(text);
        contract.setCreatedAt(DateTimeUtils.nowIso8601());
        contract.setCreatedBy(paths.userKey());
        paths.contract(contractKey).ref().setValue(contract);
        Analytics.logEvent3("contract_created");

        return new KeyedValue(contractKey, contract);
    }

    public KeyedValue copyContract(String name, String text, String copiedFrom) {
        // A copy gets no entry in the active-contracts list.
        DatabaseReference ref = paths.contracts().ref().push();
        String contractKey = ref.getKey();
        Contract contract = new Contract();
        contract.setName(name);
        contract.setText(text);
        contract.setCreatedAt(DateTimeUtils.nowIso8601());
        contract.setCreatedBy(paths.userKey());
        contract.setCopiedFrom(copiedFrom);
        ref.setValue(contract);
        Analytics.logEvent3("contract_copy_created");

        return new KeyedValue(contractKey, contract);
    }

    public void deleteContract(String contractKey, ContractDefaults contractDefaults) {
        // The body at contract(contractKey) is not removed. Only the active marker goes.
        paths.activeContract(contractKey).ref().removeValue();
        Analytics.logEvent3("contract_deleted");

        // A null contractDefaults skips clearing, so a default pointing at this contract would
        // remain.
        if (contractDefaults != null) {
            if (TextUtils.equals(contractKey, contractDefaults.getEstimate()))
                clearEstimateDefault();
            if (TextUtils.equals(contractKey, contractDefaults.getInvoice()))
                clearInvoiceDefault();
        }
    }

    public void deleteContractCopy(String contractKey) {
        paths.contract(contractKey).ref().removeValue();
        Analytics.logEvent3("contract_copy_deleted");
    }

    public void clearEstimateDefault() {
        paths.defaultContractEstimate().ref().removeValue();
    }

    public void clearInvoiceDefault() {
        paths.defaultContractInvoice().ref().removeValue();
    }

    public void setNameAndText(String contractKey, String name, String text) {
        // These are two separate writes, so name and text are not updated atomically.
        paths.contractName(contractKey).ref().setValue(name);
        paths.contractText(contractKey).ref().setValue(text);
    }

    public void setEstimateDefault(String contractKey) {
        paths.defaultContractEstimate().ref().setValue(contractKey);
    }

    public void setInvoiceDefault(String contractKey) {
        paths.defaultContractInvoice().ref().setValue(contractKey);
    }
}

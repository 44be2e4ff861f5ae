/*
 * Holds one answer as plain get/set properties: an optional Client and Contract, each beside its
 * own key string, a map of files by string key, a raw value of any type and a separate numeric
 * value. No method here checks or links these fields, so keeping an object and its key in step is
 * up to the caller.
 */
package com.allator.probuild.app.data.documents.data;

import androidx.annotation.Keep;

import com.allator.probuild.app.data.clients.Client;
import com.allator.probuild.app.data.contracts.Contract;

import java.util.TreeMap;

@Keep
public class Answer {
    private Client client;
    private String clientKey;
    private Contract contract;
    private String contractKey;
    /**
     * Starts empty rather than null; being a TreeMap, iteration runs in ascending key order.
     */
    private TreeMap<String, FileData> files = new TreeMap<>();
    private Object value;
    /**
     * Boxed Double, so it can be null when no number is set; nothing here ties it to value.
     */
    private Double valueNumber;

    public Client getClient() {
        return client;
    }

    public String getClientKey() {
        return clientKey;
    }

    public Contract getContract() {
        return contract;
    }

    public String getContractKey() {
        return contractKey;
    }

    /**
     * Returns the stored map itself, so edits through it change this answer.
     */
    public TreeMap<String, FileData> getFiles() {
        return files;
    }

    public Object getValue() {
        return value;
    }

    public Double getValueNumber() {
        return valueNumber;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public void setContractKey(String contractKey) {
        this.contractKey = contractKey;
    }

    public void setFiles(TreeMap<String, FileData> files) {
        this.files = files;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValueNumber(Double valueNumber) {
        this.valueNumber = valueNumber;
    }
}

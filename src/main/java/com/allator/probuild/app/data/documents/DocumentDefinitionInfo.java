/*
 * Describes a document definition: its name, version, a root flag, its outputs and its workflow
 * options, each map keyed by string. getOrderedOutputs turns the outputs map into a list sorted by
 * weight.
 */
package com.allator.probuild.app.data.documents;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.allator.probuild.app.data.workflows.WorkflowOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@Keep
public class DocumentDefinitionInfo {
    private String name;
    private HashMap<String, DocumentOutput> outputs;
    private boolean root;
    private long version;
    private HashMap<String, WorkflowOption> workflows;

    public DocumentDefinitionInfo() {
        outputs = new HashMap<>();
        workflows = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    @Exclude
    public List<DocumentOutput> getOrderedOutputs() {
        // Copies the values into a new list, so sorting never touches the map. A null comparator
        // means natural order, which is DocumentOutput.compareTo, ascending by orderWeight. For
        // example, weights 20, 5 and 10 come out as 5, 10, 20. The sort is stable, so equal
        // weights keep HashMap iteration order, and that order is not fixed. This throws if
        // outputs was set to null.
        List<DocumentOutput> orderedOutputs = new ArrayList<>(outputs.values());
        Collections.sort(orderedOutputs, null);
        return orderedOutputs;
    }

    public HashMap<String, DocumentOutput> getOutputs() {
        return outputs;
    }

    public long getVersion() {
        return version;
    }

    public HashMap<String, WorkflowOption> getWorkflows() {
        return workflows;
    }

    public boolean isRoot() {
        return root;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutputs(HashMap<String, DocumentOutput> outputs) {
        this.outputs = outputs;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setWorkflows(HashMap<String, WorkflowOption> workflows) {
        this.workflows = workflows;
    }
}

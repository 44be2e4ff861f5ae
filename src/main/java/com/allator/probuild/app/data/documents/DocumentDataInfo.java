/*
 * Metadata for one document record: creator and times, name, its definition and project keys, a
 * repeat flag, and a map of workflow flags. The class is annotated with the Firebase Realtime
 * Database's @IgnoreExtraProperties, so stored properties with no matching member are skipped when
 * data is mapped into it.
 */
package com.allator.probuild.app.data.documents;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

@Keep
@IgnoreExtraProperties
public class DocumentDataInfo {
    private String createdAt;
    private String createdBy;
    private String documentDefinitionKey;
    private String lastModifiedAt;
    private String name;
    private String projectKey;
    /**
     * A primitive, so a record that never sets it reads as false.
     */
    private boolean repeatInstance;
    /**
     * Created empty in the constructor, so getWorkflows returns a usable map on a fresh object.
     * setWorkflows can still replace it, with null too.
     */
    private HashMap<String, Boolean> workflows;

    public DocumentDataInfo() {
        workflows = new HashMap<>();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDocumentDefinitionKey() {
        return documentDefinitionKey;
    }

    public String getLastModifiedAt() {
        return lastModifiedAt;
    }

    public String getName() {
        return name;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public HashMap<String, Boolean> getWorkflows() {
        return workflows;
    }

    /**
     * The "is" prefix still exposes this boolean as the property repeatInstance.
     */
    public boolean isRepeatInstance() {
        return repeatInstance;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDocumentDefinitionKey(String documentDefinitionKey) {
        this.documentDefinitionKey = documentDefinitionKey;
    }

    public void setLastModifiedAt(String lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public void setRepeatInstance(boolean repeatInstance) {
        this.repeatInstance = repeatInstance;
    }

    public void setWorkflows(HashMap<String, Boolean> workflows) {
        this.workflows = workflows;
    }

}

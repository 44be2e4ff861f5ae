/*
 * Names one document a user holds: the key of its document definition, a name and a secret string,
 * all stored as given with no checks.
 */
package com.allator.probuild.app.data.users;

import androidx.annotation.Keep;

@Keep
public class UserDocumentData {
    private String documentDefinitionKey;
    private String name;
    private String secret;

    public String getDocumentDefinitionKey() {
        return documentDefinitionKey;
    }

    public String getName() {
        return name;
    }

    public String getSecret() {
        return secret;
    }

    public void setDocumentDefinitionKey(String documentDefinitionKey) {
        this.documentDefinitionKey = documentDefinitionKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}

/*
 * An attachment tagged with the document type that carries a document key, a document name and a
 * definition key as plain settable strings.
 */
package com.allator.probuild.app.data.projects;

public class DocumentAttachment extends Attachment {

    private String documentDefinitionKey;
    private String documentKey;
    private String documentName;

    /**
     * The no-argument constructor always sets the document tag, and the three strings start as
     * null.
     */
    public DocumentAttachment(){
        super(Attachment.TYPE_DOCUMENT);
    }

    public String getDocumentDefinitionKey() {
        return documentDefinitionKey;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentDefinitionKey(String documentDefinitionKey) {
        this.documentDefinitionKey = documentDefinitionKey;
    }

    public void setDocumentKey(String documentKey) {
        this.documentKey = documentKey;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }
}

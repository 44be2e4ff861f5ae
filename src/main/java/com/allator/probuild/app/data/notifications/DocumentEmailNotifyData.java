/*
 * Notification payload shared by three document operations: signed, email opened and email failed.
 * It carries the email's recipient, subject, message and PDF file name, plus workflow, document
 * and document-definition keys. The three is-methods tell the operations apart by comparing the
 * inherited operation string.
 */
package com.allator.probuild.app.data.notifications;

import android.text.TextUtils;

public class DocumentEmailNotifyData extends NotifyData {

    public static final String OPERATION_DOCUMENT_SIGNED = "documentSigned";
    public static final String OPERATION_DOCUMENT_EMAIL_OPENED = "documentEmailOpened";
    public static final String OPERATION_DOCUMENT_EMAIL_FAILED = "documentEmailFailed";

    private String emailTo;
    private String emailSubject;
    private String emailMessage;
    private String workflowKey;
    private String pdfFilename;
    private String documentKey;
    private String documentDefinitionKey;

    public String getDocumentDefinitionKey() {
        return documentDefinitionKey;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailTo() {
        return emailTo;
    }

    public String getPdfFilename() {
        return pdfFilename;
    }

    public String getWorkflowKey() {
        return workflowKey;
    }

    /**
     * TextUtils.equals handles null, so a null operation makes all three checks return false
     * rather than throw.
     */
    public boolean isEmailFailed() { return TextUtils.equals(getOperation(), OPERATION_DOCUMENT_EMAIL_FAILED); }

    public boolean isEmailOpened() { return TextUtils.equals(getOperation(), OPERATION_DOCUMENT_EMAIL_OPENED); }

    public boolean isSigned() {
        return TextUtils.equals(getOperation(), OPERATION_DOCUMENT_SIGNED);
    }
}

/*
 * Holds the email details attached to a workflow run: a document key, subject, recipient, message
 * body, PDF file name, and a flag for sending a copy to the company email. It has plain getters
 * and setters with no checks, so any field may be null until it is set.
 */
package com.allator.probuild.app.data.workflows;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Keep stops code shrinking from removing or renaming the class and its accessors, which
 * reflection-based mapping and Java serialization rely on.
 */
@Keep
public class WorkflowClientData implements Serializable {
    private String documentKey, emailSubject, emailTo, emailMessage, pdfFilename;
    private boolean sendCopyToCompanyEmail;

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

    public boolean isSendCopyToCompanyEmail() {
        return sendCopyToCompanyEmail;
    }

    public void setDocumentKey(String documentKey) {
        this.documentKey = documentKey;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setEmailTo(String emailTo) {
        this.emailTo = emailTo;
    }

    public void setPdfFilename(String pdfFilename) {
        this.pdfFilename = pdfFilename;
    }

    public void setSendCopyToCompanyEmail(boolean sendCopyToCompanyEmail) {
        this.sendCopyToCompanyEmail = sendCopyToCompanyEmail;
    }
}

package com.allator.probuild.app.data.contracts;

import androidx.annotation.Keep;

/**
 * A contract template: a name and its text, with who created it and when, and the key of the
 * contract it was copied from, if any.
 */
@Keep
public class Contract implements java.io.Serializable {
    private String name;
    private String text;
    private String createdAt;
    private String createdBy;
    private String copiedFrom;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getCopiedFrom() {
        return copiedFrom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCopiedFrom(String copiedFrom) {
        this.copiedFrom = copiedFrom;
    }
}

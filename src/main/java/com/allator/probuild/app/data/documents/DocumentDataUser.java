/*
 * Package-private record of when, and by whom, a user was added. It has only the default
 * constructor, so both strings start null.
 */
package com.allator.probuild.app.data.documents;

import androidx.annotation.Keep;

@Keep
class DocumentDataUser {
    private String addedAt;
    private String addedBy;

    public String getAddedAt() {
        return addedAt;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }
}

/*
 * Records when a user was added to a project and by whom, as two unchecked strings; instances are
 * the values in Project's users map.
 */
package com.allator.probuild.app.data.projects;

import androidx.annotation.Keep;

@Keep
public class ProjectUser {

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

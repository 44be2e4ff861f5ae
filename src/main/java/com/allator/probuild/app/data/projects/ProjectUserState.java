/*
 * Per-user project state holding the key of the last post read; it is the value type of Project's
 * userStates map.
 */
package com.allator.probuild.app.data.projects;

import androidx.annotation.Keep;

@Keep
public class ProjectUserState {

    private String lastReadPostKey;

    public String getLastReadPostKey() {
        return lastReadPostKey;
    }

    public void setLastReadPostKey(String lastReadPostKey) {
        this.lastReadPostKey = lastReadPostKey;
    }
}

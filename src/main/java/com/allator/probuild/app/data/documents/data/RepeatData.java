/*
 * Maps string keys to RepeatRow entries; the map starts empty and setRows replaces it whole.
 */
package com.allator.probuild.app.data.documents.data;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class RepeatData {
    private HashMap<String, RepeatRow> rows = new HashMap<>();

    public HashMap<String, RepeatRow> getRows() {
        return rows;
    }

    public void setRows(HashMap<String, RepeatRow> rows) {
        this.rows = rows;
    }
}

/*
 * Records one timesheet export as four strings: when it was exported, its start and end dates and
 * a range value, with no parsing or checks, so any of them may be null.
 */
package com.allator.probuild.app.data.timesheets;

import androidx.annotation.Keep;

@Keep
public class ExportEntry {
    private String endDate;
    private String exportedAt;
    /**
     * Stored apart from startDate and endDate; nothing here keeps it consistent with them.
     */
    private String range;
    private String startDate;

    public String getEndDate() {
        return endDate;
    }

    public String getExportedAt() {
        return exportedAt;
    }

    public String getRange() {
        return range;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setExportedAt(String exportedAt) {
        this.exportedAt = exportedAt;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}

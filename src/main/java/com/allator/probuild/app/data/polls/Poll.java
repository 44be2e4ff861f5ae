/*
 * Describes a poll with a title, a message, two flags and a map of options keyed by option key.
 * @Keep stops code shrinking from removing or renaming the class and its accessors.
 */
package com.allator.probuild.app.data.polls;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class Poll {

    private boolean allowOther;
    private String message;
    private boolean multiselect;
    private String title;
    /**
     * Starts as an empty map, so getOptions returns null only if setOptions was given null.
     * HashMap keeps no order, so iterating it does not give a stable option order.
     */
    private HashMap<String, PollOption> options = new HashMap<>();

    public String getMessage() {
        return message;
    }

    public HashMap<String, PollOption> getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllowOther() {
        return allowOther;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public void setAllowOther(boolean allowOther) {
        this.allowOther = allowOther;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public void setOptions(HashMap<String, PollOption> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Describes one selectable workflow option: a name, an order weight, a team-email-required flag, a
 * map of output names to Boolean flags, an element key for prefilling an email, and an additional
 * screen name. It is Serializable, so it can travel in a Bundle or Intent extra, and every field
 * type it holds is serializable, HashMap included.
 */
package com.allator.probuild.app.data.workflows;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;

@Keep
public class WorkflowOption implements Serializable {
    public static String SCREEN_EMAIL_COMPOSER = "emailComposer";
    private String additionalScreen, name, prepopulateEmailElementKey;
    private long orderWeight;
    private boolean teamEmailRequired;
    /**
     * Starts empty rather than null, so getOutputs can be iterated before setOutputs runs; passing
     * null to setOutputs undoes that.
     */
    private HashMap<String, Boolean> outputs = new HashMap<>();

    public String getAdditionalScreen() {
        return additionalScreen;
    }

    public String getName() {
        return name;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public HashMap<String, Boolean> getOutputs() {
        return outputs;
    }

    public String getPrepopulateEmailElementKey() {
        return prepopulateEmailElementKey;
    }

    public boolean isTeamEmailRequired() {
        return teamEmailRequired;
    }

    public void setAdditionalScreen(String additionalScreen) {
        this.additionalScreen = additionalScreen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    public void setOutputs(HashMap<String, Boolean> outputs) {
        this.outputs = outputs;
    }

    public void setPrepopulateEmailElementKey(String prepopulateEmailElementKey) {
        this.prepopulateEmailElementKey = prepopulateEmailElementKey;
    }

    public void setTeamEmailRequired(boolean teamEmailRequired) {
        this.teamEmailRequired = teamEmailRequired;
    }
}

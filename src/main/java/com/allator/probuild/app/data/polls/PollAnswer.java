/*
 * Records one user's response to a poll, tied to it by poll, team and user keys. Chosen options
 * are a map from option key to Boolean, with optional free text kept apart for an other choice.
 */
package com.allator.probuild.app.data.polls;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class PollAnswer {

    //OptionKey -> true
    private HashMap<String, Boolean> answers = new HashMap<>();
    /**
     * Set independently of answers; nothing here checks it against the poll's allowOther flag.
     */
    private String otherOptionText;
    private String pollKey;
    private String teamKey;
    private String userKey;

    /**
     * Returns the field itself, so changes made by callers alter this answer.
     */
    public HashMap<String, Boolean> getAnswers() {
        return answers;
    }

    public String getOtherOptionText() {
        return otherOptionText;
    }

    public String getPollKey() {
        return pollKey;
    }

    public String getTeamKey() {
        return teamKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setAnswers(HashMap<String, Boolean> answers) {
        this.answers = answers;
    }

    public void setOtherOptionText(String otherOptionText) {
        this.otherOptionText = otherOptionText;
    }

    public void setPollKey(String pollKey) {
        this.pollKey = pollKey;
    }

    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}

/*
 * Submits a poll answer as one pushed PollAnswer node. It carries team, user, poll, the chosen
 * answer keys as true flags, and free text, and is followed by analytics events.
 */
package app.database;

import android.os.Bundle;

import com.google.firebase.database.DatabaseReference;
import com.allator.probuild.app.data.polls.PollAnswer;
import app.database2.DatabasePaths;

import java.util.List;

public class PollRepository {
    private final DatabasePaths paths;

    public PollRepository(DatabasePaths paths) {
        this.paths = paths;
    }

    public String sendPollAnswer(String pollKey, List<String> answerKeys, String customAnswer) {
        PollAnswer pollAnswer = new PollAnswer();
        pollAnswer.setTeamKey(paths.teamKey());
        pollAnswer.setUserKey(paths.userKey());
        pollAnswer.setPollKey(pollKey);
        // A key given twice becomes one map entry.
        for (String key : answerKeys) {
            pollAnswer.getAnswers().put(key, true);
        }
        pollAnswer.setOtherOptionText(customAnswer);

        DatabaseReference ref = paths.pollAnswers().ref().push();
        ref.setValue(pollAnswer);
        // The poll key is part of the event name, so each poll gets its own event.
        Analytics.logEvent3("poll_send_" + pollKey);

        // Log one event per selected answer
        for (String key : answerKeys) {
            Bundle bundle = new Bundle();
            bundle.putString("answer", key);
            Analytics.logEventWithParams("poll_answer_" + pollKey, bundle);
        }

        // Returns the push key of the new answer node.
        return ref.getKey();
    }
}

/*
 * Displays PollFragment for the poll key from the intent and, when a vote is submitted, returns
 * that poll key plus the chosen answer key as RESULT_OK. While started, it mutes the poll sink for
 * the current user and poll, and unmutes it on stop.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.chat.data.NotificationChannels;
import com.allator.probuild.app.R;
import com.allator.probuild.app.model.users.User;
import app.database.UserSessionManager;
import app.fragments.PollFragment;

public class PollActivity extends PollActivityBase implements PollFragment.PollListener {

    NotificationChannels pollTracker;
    UserSessionManager sessionManager3;
    private User currentUser2;
    private String pollKey;

    public static Intent newIntent(Context context, String pollKey) {
        Intent intent = new Intent(context, PollActivity.class);
        intent.putExtra("EXTRA_POLL_KEY", pollKey);
        return intent;
    }

    @Override
    public void onVoteSubmitted(String pollKey, String answerKey) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_POLL_KEY", pollKey);
        intent.putExtra("EXTRA_POLL_ANSWER_KEY", answerKey);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity);
        // The user is read once at creation, so mute and unmute use the same user even if the
        // session switches later.
        currentUser2 = sessionManager3.getCurrentUser();
        pollKey = getIntent().getStringExtra("EXTRA_POLL_KEY");
        // Added only on first creation; a recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contents, PollFragment.newInstance(pollKey))
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        pollTracker.getPollSink().mute(currentUser2, pollKey);
    }

    @Override
    public void onStop() {
        super.onStop();
        pollTracker.getPollSink().unmute(currentUser2, pollKey);
    }
}

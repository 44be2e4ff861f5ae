/*
 * Opens one chat, given by key and display name extras, by adding a ChatFragment for it and
 * turning on sync for that chat for the current user. While the screen is started, the chat is
 * muted in the message sink and a service is started to dismiss its messages; onStop unmutes it.
 * Sending a message sets result code 2 for the caller.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.chat.data.NotificationChannels;

import com.allator.probuild.R;
import com.allator.probuild.app.controller.services.DismissMessagesService;
import com.allator.probuild.app.model.users.User;

import app.database.SyncManager;
import app.database.UserSessionManager;

import app.fragments.ChatFragment;

public class ChatActivity extends ChatActivityBase implements ChatFragment.ChatFragmentHost {
    /**
     * These three fields are not assigned in this class and must be non-null by the time onCreate
     * and onStart use them.
     */
    SyncManager chatController;
    UserSessionManager session;
    NotificationChannels chatTracker;

    private String chatKey;
    private User user;

    public static Intent createIntent(Context context, String chatKey, String chatName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("bareteam.extra.chatKey", chatKey);
        intent.putExtra("bareteam.extra.chatName", chatName);
        return intent;
    }

    @Override
    public void onMessageSent() {
        // Code 2 is a custom result, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the
        // caller can tell that a message was sent.
        setResult(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(null);
        setContentView(R.layout.activity_chat);

        setTitle(getIntent().getStringExtra("bareteam.extra.chatName"));
        chatKey = getIntent().getStringExtra("bareteam.extra.chatKey");
        // The user is read once here and reused by onStart and onStop, so the mute and the unmute
        // always use the same user.
        user = session.getCurrentUser();

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame, ChatFragment.newInstance(chatKey))
                    .commit();
        }

        // Unlike the fragment add, this runs on every creation, including recreation after a
        // configuration change.
        chatController.setChatSync(user, chatKey, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Mute and unmute are paired over the started lifecycle, so the chat is muted only while
        // this screen is in use.
        chatTracker.getMessageSink().mute(user, chatKey);
        startService(DismissMessagesService.createIntent(this, user.getUserKey(), chatKey));
    }

    @Override
    public void onStop() {
        super.onStop();

        chatTracker.getMessageSink().unmute(user, chatKey);
    }
}

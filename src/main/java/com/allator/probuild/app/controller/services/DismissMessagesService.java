/*
 * Background service that clears notifications for one user and one chat. createIntent packs both
 * keys as string extras. onHandleIntent reads them back and passes them to the injected
 * MessageStore's dismiss, after BaseIntentService has injected it in onCreate.
 */
package com.allator.probuild.app.controller.services;

import android.content.Context;
import android.content.Intent;

import app.messages.MessageStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DismissMessagesService extends BaseIntentService {

    private static final Logger LOG = LoggerFactory.getLogger(DismissMessagesService.class);

    /**
     * Set by DismissMessagesInjector during injection; it is used only from the worker thread in
     * onHandleIntent.
     */
    MessageStore notificationDismisser;


    public DismissMessagesService()
    {
        super(DismissMessagesService.class.getName());
    }


    private void dismissNotifications(String userKey, String chatKey)
    {
        // dismiss runs before the log line, so the debug message appears only when dismiss
        // returned without throwing.
        notificationDismisser.dismiss(userKey, chatKey);
        LOG.debug("Dismissing notifications for " + userKey + " " + chatKey);
    }


    /**
     * The extra names must match the ones read in onHandleIntent; null keys are stored as given.
     */
    public static Intent createIntent(Context context, String userKey, String chatKey)
    {
        final Intent intent = new Intent(context, DismissMessagesService.class);
        intent.putExtra("bareteam.extra.user_key", userKey);
        intent.putExtra("bareteam.extra.chat_key", chatKey);
        return intent;
    }


    @Override protected void onHandleIntent(Intent intent)
    {
        // A null intent is skipped, but missing extras still reach dismiss as null keys.
        if (intent != null) {
            final String userKey = intent.getStringExtra("bareteam.extra.user_key");
            final String chatKey = intent.getStringExtra("bareteam.extra.chat_key");
            final DismissMessagesService service = this;
            // Dismissals run one at a time, in the order queued, on the intent thread
            // so they finish within the service lifetime.
            service.dismissNotifications(userKey, chatKey);
        }
    }
}

/*
 * Static setter that hands a MessageStore to a DismissMessagesService's package-visible field.
 */
package com.allator.probuild.app.controller.services;

import app.messages.MessageStore;

public abstract class DismissMessagesInjector
{
    public static void injectNotificationDismisser(DismissMessagesService receiver, MessageStore dismisser)
    {
        receiver.notificationDismisser = dismisser;
    }

}

/*
 * Checks MessageDatabase directly. It stores notify messages per user and chat, reads them back in
 * insertion order and clears one chat with dismiss. Through Robolectric, it then checks that every
 * DismissMessagesService instance is injected with the same MessageDatabase. It also checks that a
 * start intent built by createIntent empties that chat in the shared store. Messages are built by
 * parsing a JSON string, so they take the same JsonUtils path as a pushed payload.
 */
package com.allator.probuild.app.controller.services

import android.content.Intent
import app.injection.BaseApplication
import app.messages.MessageDatabase
import com.allator.probuild.app.data.notifications.MessageAddedNotifyData
import com.allator.probuild.app.util.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** An application with the app's injection start, as AppContext has it. */
class ShellTestApplication : BaseApplication()

@RunWith(RobolectricTestRunner::class)
@Config(application = ShellTestApplication::class)
class DismissMessagesServiceTest {

    /**
     * The JSON keys name MessageAddedNotifyData's fields; the values are interpolated without
     * escaping, so the arguments here must contain no quotes.
     */
    private fun message(chatKey: String, messageKey: String, text: String): MessageAddedNotifyData =
        JsonUtils.fromJsonString(
            """{"operation":"messageAdded","chatKey":"$chatKey","messageKey":"$messageKey","message":"$text"}""",
            MessageAddedNotifyData::class.java,
        ) as MessageAddedNotifyData

    @Test
    fun storedMessagesKeepTheirOrderPerChatAndGoWhenDismissed() {
        val store = MessageDatabase(RuntimeEnvironment.getApplication())
        store.addMessage("u1", "c1", message("c1", "m1", "first"))
        store.addMessage("u1", "c2", message("c2", "m2", "other chat"))
        store.addMessage("u1", "c1", message("c1", "m3", "second"))

        assertEquals(listOf("first", "second"), store.getMessages("u1", "c1").map { it.message })
        assertEquals(listOf("m1", "m3"), store.getMessages("u1", "c1").map { it.messageKey })
        // The same chat key under another user reads empty, because messages are keyed by user and
        // chat together.
        assertTrue(store.getMessages("u2", "c1").isEmpty())

        store.dismiss("u1", "c1")
        assertTrue(store.getMessages("u1", "c1").isEmpty())
        // Dismissing c1 leaves the single message of c2 in place.
        assertEquals(1, store.getMessages("u1", "c2").size)
    }

    @Test
    fun theComponentInjectsTheServiceWithTheOneMessageStore() {
        val first = Robolectric.buildService(DismissMessagesService::class.java).create().get()
        val second = Robolectric.buildService(DismissMessagesService::class.java).create().get()
        assertTrue(first.notificationDismisser is MessageDatabase)
        assertSame(first.notificationDismisser, second.notificationDismisser)

        first.notificationDismisser.addMessage("u1", "c1", message("c1", "m1", "hello"))
        val intent = DismissMessagesService.createIntent(RuntimeEnvironment.getApplication(), "u1", "c1")
        // A third service instance handles the command, and the emptied chat is read through the
        // first instance's store. Because dismissal may finish off this thread, the loop polls
        // every 20 ms for up to 5 s before the final check.
        Robolectric.buildService(DismissMessagesService::class.java, intent).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 5000
        while (first.notificationDismisser.getMessages("u1", "c1").isNotEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(first.notificationDismisser.getMessages("u1", "c1").isEmpty())
    }
}

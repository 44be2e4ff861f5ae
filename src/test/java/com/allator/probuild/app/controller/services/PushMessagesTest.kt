/*
 * Signs in to a fresh team before each test, then calls GoogleMessagingService.onMessageReceived
 * with RemoteMessage data maps as push payloads. It inspects the notification posted through the
 * shadowed NotificationManager. Each test reads the shown notification's title and text, then
 * follows the last intent saved in its content PendingIntent into the activity it names. Chat
 * texts and names are encrypted with the team secret read at sign-in, so the notification shows
 * only what the service decrypts. The presence test reads Firebase paths directly to see the
 * device's connection entry and lastOnline change as a screen binds and the service is destroyed.
 */
package com.allator.probuild.app.controller.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.fragments.PollFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.app.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.projects.model.PostOpenMode
import com.allator.probuild.app.projects.ui.PostPreviewFragment
import com.allator.probuild.app.ui.ChatActivity
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.MapActivity
import com.allator.probuild.app.ui.PollActivity
import com.allator.probuild.app.util.SecretCrypto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.RemoteMessage
import pathdb.PathsDatabase
import app.database.SyncManager.SyncPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push messages reaching GoogleMessagingService as FCM hands them in, their notifications and where a tap
 * leads; and presence, as a signed-in user of a business with two users (Dale, and Bob who writes).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class PushMessagesTest {

    /**
     * The companion counter gives each test instance a team key of its own (pushTeam1, pushTeam2,
     * and so on), so every test signs in to a different team.
     */
    private val team = "pushTeam${++teams}"
    private lateinit var teamSecret: String
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters, not stored values, so each use fetches the notification manager and its
     * shadow afresh.
     */
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    companion object {
        private var teams = 0
    }

    @Before
    fun signIn() {
        LocalServices.start(app)
        val sessions = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        LocalServices.signIn(sessions, team)
        // Read after signIn so that it is the secret of the user just signed in; message()
        // encrypts with it.
        teamSecret = sessions.currentUser.encodedAesTeamSecret
    }

    private fun push(vararg data: Pair<String, String>) {
        // Each push builds and creates a new service and hands it a RemoteMessage whose data map
        // is exactly the given pairs.
        Robolectric.buildService(GoogleMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
    }

    /**
     * A messageAdded payload for user1 in chat1 from user2. The message and chatName are
     * encrypted, so the expected title and text are their decrypted plain forms.
     */
    private fun message(key: String, text: String) = push(
        "operation" to "messageAdded", "targetTeamKey" to team, "targetUserKey" to "user1",
        "chatKey" to "chat1", "messageKey" to key, "userKey" to "user2", "totalUsers" to "2",
        "createdAt" to "2026-12-17T10:00:00.000Z",
        "message" to SecretCrypto.encryptAesWithSecret(teamSecret, text),
        "chatName" to SecretCrypto.encryptAesWithSecret(teamSecret, "Bob Briggs"),
    )

    /**
     * single() fails if no notification or more than one is posted, which is why tests cancel all
     * before a second push.
     */
    private fun shown(): Notification = notifications.allNotifications.single()

    /** The intent that a tap on the notification starts last (the back stack comes first). */
    private fun tapped(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntents.last()

    @Test
    fun messagePushOpensThatChatAndDismissingClearsIt() {
        message("m1", "Hi Dale")
        assertEquals("Bob Briggs", shown().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hi Dale", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val open = tapped(shown())
        // The delete intent is kept here and started by hand below, as the system would start it
        // on a swipe.
        val dismiss = shadowOf(shown().deleteIntent).savedIntent
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        assertEquals("chat1", open.getStringExtra("bareteam.extra.chatKey"))
        // Building ChatActivity from the tapped intent checks that it reads the chat key and
        // titles itself with the decrypted chat name. It is torn down before the dismissal step.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, open).setup()
        assertEquals("Bob Briggs", chat.get().title.toString())
        chat.pause().stop().destroy()

        // Swiping it away runs DismissMessagesService: the next message shows alone, not after "Hi Dale".
        manager.cancelAll()
        // Starts DismissMessagesService with the notification's own delete intent, so it gets the
        // user and chat keys the notification carried.
        Robolectric.buildService(DismissMessagesService::class.java, dismiss).create().startCommand(0, 1)
        // The condition sleeps 50 ms and is then true, giving the dismissal that pause before the
        // next push arrives.
        LocalServices.until { Thread.sleep(50); true }
        message("m2", "Boards arrive at 9")
        // The big text holds only the new message, so the earlier stored message must have been
        // cleared for this chat.
        assertEquals("Boards arrive at 9", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
    }

    @Test
    fun pollPushOpensPollActivity() {
        // A poll push carries no team or user key, and its title and body arrive in plain text.
        push("operation" to "pollRequested", "pollKey" to "poll7",
            "notificationTitle" to "Friday lunch?", "notificationBody" to "Vote now")
        assertEquals("Friday lunch?", shown().extras.getString(Notification.EXTRA_TITLE))
        val open = tapped(shown())
        assertEquals(PollActivity::class.java.name, open.component!!.className)
        val poll = Robolectric.buildActivity(PollActivity::class.java, open).setup().get()
        assertTrue(poll.supportFragmentManager.fragments.any { it is PollFragment })
    }

    @Test
    fun commentPushOpensThePost() {
        push("operation" to "commentAdded", "targetTeamKey" to team, "targetUserKey" to "user1",
            "projectKey" to "project1", "postKey" to "post1",
            "notificationTitle" to "Deck job", "notificationBody" to "Bob: looks good")
        assertEquals("Bob: looks good", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = tapped(shown())
        assertEquals(NavigationActivity::class.java.name, open.component!!.className)
        // The default of 0 makes a missing extra fail the comparison instead of throwing.
        assertEquals(R.navigation.post_graph, open.getIntExtra("EXTRA_NAV_GRAPH_ID", 0))
        val args = open.getBundleExtra("EXTRA_NAV_START_DESTINATION_ARGS")!!
        assertEquals("project1" to "post1", args.getString("projectKey") to args.getString("postKey"))
        // The post graph's start destination (PostPreviewFragment) reads these three, and opens.
        assertEquals(PostOpenMode.VIEW_COMMENTS, args.getSerializable("postOpenMode"))
        val post = Robolectric.buildActivity(NavigationActivity::class.java, open).setup().get()
        val host = post.supportFragmentManager.findFragmentById(R.id.nav_host)!!
        // The post graph's nav host makes PostPreviewFragment its primary navigation fragment once
        // it has navigated there.
        LocalServices.until { host.childFragmentManager.primaryNavigationFragment is PostPreviewFragment }
    }

    @Test
    fun projectUpdateAndDocumentEmailPushesOpenTheProjectAndTheDocument() {
        push("operation" to "postAdded", "targetTeamKey" to team, "targetUserKey" to "user1",
            "projectKey" to "project1", "postKey" to "post1", "notificationTitle" to "Deck job", "notificationBody" to "Bob posted a photo")
        assertEquals("Bob posted a photo", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val project = tapped(shown())
        assertEquals(MapActivity::class.java.name, project.component!!.className)
        assertEquals("project1" to "post1", project.getStringExtra("bareteam.extra.projectKey") to project.getStringExtra("bareteam.extra.postKey"))

        // Clearing the post notification lets shown() find the document notification alone.
        manager.cancelAll()
        push("operation" to "documentEmailOpened", "targetTeamKey" to team, "targetUserKey" to "user1",
            "documentKey" to "doc1", "notificationTitle" to "Invoice 12", "notificationBody" to "The client opened it")
        assertEquals("The client opened it", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val document = tapped(shown())
        assertEquals(NavigationActivity::class.java.name, document.component!!.className)
        assertEquals(R.navigation.emailcomposer_graph, document.getIntExtra("EXTRA_NAV_GRAPH_ID", 0))
    }

    @Test
    fun chatAddedPushKeepsTheNewChatSynced() {
        // A chatAdded push posts no notification; it only adds the chat to the synced paths
        // checked below.
        push("operation" to "chatAdded", "targetTeamKey" to team, "targetUserKey" to "user1", "chatKey" to "chat9")
        // SyncManager records each path it keeps synced in the paths database.
        LocalServices.until { PathsDatabase(app).getPaths("user1", "chat").any { (it as SyncPath).path == "teams/$team/chats/chat9" } }
        assertTrue(notifications.allNotifications.isEmpty())
    }

    /**
     * Reads a value once through a single-value listener and waits in LocalServices.until for
     * onDataChange. A cancelled read never sets done.
     */
    private fun read(path: String): Any? {
        var value: Any? = null
        var done = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(data: DataSnapshot) { value = data.value; done = true }
            override fun onCancelled(error: DatabaseError) {}
        })
        LocalServices.until { done }
        return value
    }

    @Test
    fun theUserIsOnlineWhileAScreenIsBoundAndOfflineAfter() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // AuthActivity binds the presence service while started (the binding that LocalServices answers).
        assertTrue(shadowOf(app).boundServiceConnections.isNotEmpty())
        // OnlineService is created by hand next to the activity's binding, and destroying it below
        // is what the offline checks follow.
        val service = Robolectric.buildService(OnlineService::class.java).create()
        val presence = "teams/$team/usersPublic/user1/presence"
        // While a screen is bound, device1 has a connection entry and lastOnline is absent.
        LocalServices.until { read("$presence/connections/device1") != null }
        assertNull(read("$presence/lastOnline"))

        // Stopping the activity unbinds its connection, and destroying the service removes the
        // device's entry and sets lastOnline.
        main.pause().stop()
        assertFalse(shadowOf(app).unboundServiceConnections.isEmpty())
        service.destroy()
        LocalServices.until { read("$presence/connections/device1") == null }
        assertNotNull(read("$presence/lastOnline"))
        main.destroy()
    }
}

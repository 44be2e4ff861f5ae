/*
 * Drives the chat and poll screens under Robolectric against the database that LocalServices
 * starts. Setup signs into a fresh team, keeps the team secret and writes two encrypted user
 * records, and each test reaches its screen through the activities and fragments a user would
 * pass. read() fetches one snapshot and waits for it, while texts() and rows() flatten shown views
 * into strings and rows. newChatWithBob() runs the new-chat flow and leaves MainActivity's queue
 * of started activities holding the chat it opens. Tests check both what the screens show and what
 * sits at the database paths, decrypting names and messages with teamSecret.
 */
package com.allator.probuild.app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.InputListBinding
import app.databinding.MainDrawerBinding
import app.databinding.ProgressListBinding
import app.databinding.ProgressListBinding3
import app.databinding.ProgressRelativeBinding
import app.fragments.ChatFragment
import app.fragments.ChatListFragment
import app.fragments.ContactPickerFragment
import app.fragments.PollFragment
import app.dialog.UserProfileFragment
import app.databinding.BuildDetailBinding
import app.maps.cluster.ClusterItemManager
import app.maps.cluster.UserMapItem
import app.database.ChatRepository
import app.database2.DatabasePaths
import com.allator.probuild.app.model.users.CreateChatMember
import com.allator.probuild.app.timesheets.services.TimesheetService
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.app.R
import com.allator.probuild.app.util.SecretCrypto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * Chat and polls as a signed-in user of a business with two users (Dale, and Bob who has logged in once):
 * a new chat, a conversation, a poll vote. Bob's public record is what the server writes for a team user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class ChatTest {

    /**
     * Taken from the signed-in user in setup and used to encrypt names and the tests' own messages
     * and to decrypt what the app stored; it must be set before userPublic() runs.
     */
    private lateinit var teamSecret: String
    /** The database stand-in outlives a test, with the listeners of its screens: each test has a team of its own. */
    private val team = "chatTeam${++teams}"

    companion object {
        /**
         * Lives on the companion, so it survives JUnit's new instance per test and numbers the
         * teams chatTeam1, chatTeam2 and so on in run order.
         */
        private var teams = 0
    }

    @Before
    fun signInWithTwoUsers() {
        val app = RuntimeEnvironment.getApplication()
        // Glide outlives a test's Application, and its loaders hold the first one's storage: it is built anew.
        com.bumptech.glide.Glide.tearDown()
        LocalServices.start(app)
        val users = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        // Signs into this test's own team; the user record read next is the one this sign-in made
        // current.
        LocalServices.signIn(users, team)
        teamSecret = users.currentUser.encodedAesTeamSecret
        val usersPublic = FirebaseDatabase.getInstance().getReference("teams/$team/usersPublic")
        usersPublic.child("user1").setValue(userPublic("Dale", "Cooper", admin = true))
        usersPublic.child("user2").setValue(userPublic("Bob", "Briggs", admin = false))
    }

    /**
     * Builds a usersPublic record: first and last names encrypted with the team secret, an admin
     * flag, a server-stamped lastLoggedIn, and a publicSecret of public- plus the first name,
     * which the direct createChat test reuses for its members.
     */
    private fun userPublic(first: String, last: String, admin: Boolean) = mapOf(
        "info" to mapOf(
            "firstName" to SecretCrypto.encryptAesWithSecret(teamSecret, first),
            "lastName" to SecretCrypto.encryptAesWithSecret(teamSecret, last),
        ),
        "roles" to mapOf("admin" to admin),
        "lastLoggedIn" to ServerValue.TIMESTAMP,
        "publicSecret" to "public-$first",
    )

    /**
     * Reads a path once and waits for the answer; onCancelled records nothing, so only
     * onDataChange can end the wait.
     */
    private fun read(path: String): DataSnapshot {
        var snapshot: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(data: DataSnapshot) { snapshot = data }
            override fun onCancelled(error: DatabaseError) {}
        })
        LocalServices.until { snapshot != null }
        return snapshot!!
    }

    /**
     * Walks the view tree depth first and keeps each non-empty text of a shown TextView, buttons
     * and edit boxes included; e.g. a row with a visible Bob Briggs label and a hidden one gives
     * [Bob Briggs].
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() && view.isShown })

    /**
     * Waits until a fragment of the type has a view, then returns the first fragment of that type
     * in the activity's manager, cast to it.
     */
    private fun <T : Fragment> shown(activity: FragmentActivity, type: Class<T>): T =
        LocalServices.until { activity.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
            .let { type.cast(activity.supportFragmentManager.fragments.first { type.isInstance(it) }) }

    /** New chat from the Chats tab's floating button: Bob picked from the team, the chat made and listed. */
    private fun newChatWithBob(main: MainActivity): String {
        val binding = MainDrawerBinding.bind(main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // Page 2 of the drawer's pager is the Chats tab, whose floating button starts the new-chat
        // screen.
        binding.viewPager.currentItem = 2
        LocalServices.until { main.supportFragmentManager.fragments.any { it is ChatListFragment && it.isResumed } }
        binding.fab.performClick()
        // The new-chat screen is started for a result, so it is taken from the for-result queue.
        // The plain started-activity queue holds it too, and the next line drops it there, so
        // later nextStartedActivity calls see only what the result opens.
        val next = LocalServices.until { shadowOf(main).peekNextStartedActivityForResult() != null }
            .let { shadowOf(main).nextStartedActivityForResult }
        assertEquals(NewChatActivity::class.java.name, next.intent.component!!.className)
        shadowOf(main).nextStartedActivity

        // Built from the captured intent, as if the system had launched it.
        val newChat = Robolectric.buildActivity(NewChatActivity::class.java, next.intent).setup().get()
        val picker = shown(newChat, ContactPickerFragment::class.java)
        val list = ProgressListBinding.bind(picker.requireView()).recyclerView
        val bobRow = LocalServices.until { rows(list).any { "Bob Briggs" in texts(it) } }
            .let { rows(list).first { "Bob Briggs" in texts(it) } }
        bobRow.performClick()
        // OK is pressed again on each check until the activity is finishing, so a press that does
        // not finish it is followed by another.
        LocalServices.until { picker.onOptionsItemSelected(RoboMenuItem(R.id.okButton)); newChat.isFinishing }
        val result = shadowOf(newChat).resultIntent
        val chatKey = result.getStringExtra("bareteam.extra.chatKey")!!
        // The result carries the new chat's key and, as the chat name, the other member's full
        // name.
        assertEquals("Bob Briggs", result.getStringExtra("bareteam.extra.chatName"))
        // The list hands the result back, which opens the new chat.
        shadowOf(main).receiveResult(next.intent, shadowOf(newChat).resultCode, result)
        return chatKey
    }

    /**
     * Only the rows the RecyclerView has laid out as children, not every adapter item.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Rows of the one ChatListFragment's list; single() fails if there are none or two.
     */
    private fun chatRows(main: MainActivity): List<View> {
        val chats = main.supportFragmentManager.fragments.filterIsInstance<ChatListFragment>().single()
        return rows(ProgressRelativeBinding.bind(chats.requireView()).recyclerView)
    }

    @Test
    fun newChatWithTheOtherUserIsMadeAndOpened() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chatKey = newChatWithBob(main)
        // After receiveResult, the next started activity is the ChatActivity for the new chat's
        // key.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        assertEquals(chatKey, open.getStringExtra("bareteam.extra.chatKey"))
        assertTrue(read("teams/$team/chats/$chatKey/users").hasChild("user2"))
        // The chat is stored on both sides: Bob is a member of the chat, and the chat is in Bob's
        // chat list.
        assertTrue(read("teams/$team/chatsList/user2").hasChild(chatKey))
        // The Chats tab lists a chat once it has a message (ChatListFragment hides empty ones).
        assertTrue(chatRows(main).none { "Bob Briggs" in texts(it) })
    }

    @Test
    fun messagesShowInOrderAndTheChatInTheListWithTheLastOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chatKey = newChatWithBob(main)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val input = ProgressListBinding3.bind(shown(chat, ChatFragment::class.java).requireView())

        // Each pass types a text and presses the search bar's clear button, which sends here; the
        // middle pass is blank, so two messages are stored, not three.
        for (text in listOf("Hello Bob", "  ", "Deck is done")) {
            input.searchBar.searchInput.setText(text)
            input.searchBar.clearButton.performClick()
            // Its condition is already met, so it only adds one waiting step before the box is
            // checked.
            LocalServices.until { true }
            // A sent message empties the box; whitespace alone is not sent and stays.
            assertEquals(if (text.isBlank()) text else "", input.searchBar.searchInput.text.toString())
        }
        // Children arrive in key order, and each message field is decrypted with the team secret
        // before the comparison.
        val sent = read("teams/$team/messages/$chatKey").children
            .map { SecretCrypto.decryptAesWithSecret(teamSecret, it.child("message").value as String) }
        assertEquals(listOf("Hello Bob", "Deck is done"), sent)
        LocalServices.until { texts(input.recyclerView).containsAll(listOf("Hello Bob", "Deck is done")) }
        // The conversation is finished before the Chats tab is checked.
        chat.finish()

        // The Chats tab now lists it with its last message; its row opens the conversation again.
        val row = LocalServices.until { chatRows(main).any { "Bob Briggs" in texts(it) && texts(it).any { "Deck is done" in it } } }
            .let { chatRows(main).first { "Bob Briggs" in texts(it) } }
        row.performClick()
        assertEquals(chatKey, shadowOf(main).nextStartedActivity.getStringExtra("bareteam.extra.chatKey"))
    }

    @Test
    fun bobsTwoMessagesShowAsUnreadInTheListUntilTheChatIsOpened() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chatKey = newChatWithBob(main)
        shadowOf(main).nextStartedActivity
        val messages = FirebaseDatabase.getInstance().getReference("teams/$team/messages/$chatKey")
        // Two messages from Bob are written straight to the database with encrypted text. The loop
        // index goes into createdAt's minutes, so the second message is one minute after the first
        // and is the newest.
        for ((i, text) in listOf("Boards are here", "See you at 8").withIndex()) messages.push().setValue(mapOf(
            "type" to "message", "createdBy" to "user2", "createdAt" to "2026-12-17T10:0$i:00.000Z",
            "message" to SecretCrypto.encryptAesWithSecret(teamSecret, text)))
        // The server stamps each member's chat list entry with the newest message's time.
        FirebaseDatabase.getInstance().getReference("teams/$team/chatsList/user1/$chatKey/lastMessageCreatedAt").setValue("2026-12-17T10:01:00.000Z")
        fun bobRow() = chatRows(main).firstOrNull { "Bob Briggs" in texts(it) }
        // The row is bold with the count of messages after the last one read.
        LocalServices.until { bobRow()?.let { texts(it).any { "See you at 8" in it } && "2" in texts(it) } == true }

        // Opening the row starts ChatActivity. Once it has written lastReadMessageKey into Dale's
        // chat-list entry and has been destroyed, the unread count 2 must leave the row.
        bobRow()!!.performClick()
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        LocalServices.until { read("teams/$team/chatsList/user1/$chatKey/lastReadMessageKey").value != null }
        chat.pause().stop().destroy()
        LocalServices.until { bobRow()?.let { "2" !in texts(it) } == true }
    }

    @Test
    fun typingMarksGoBothWaysInTheConversation() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chatKey = newChatWithBob(main)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val input = ProgressListBinding3.bind(shown(chat, ChatFragment::class.java).requireView())
        val typing = "teams/$team/chats/$chatKey/lastSeenTyping"
        // Typing without sending is enough to stamp Dale's lastSeenTyping entry.
        input.searchBar.searchInput.setText("On my w")
        LocalServices.until { read("$typing/user1").value != null }

        // Bob's typing mark gets a server timestamp; the conversation must then show Bob's name
        // with the typing text.
        FirebaseDatabase.getInstance().getReference("$typing/user2").setValue(ServerValue.TIMESTAMP)
        LocalServices.until { "Bob Briggs is typing…" in texts(input.recyclerView) }
    }

    @Test
    fun aPickedPhotoIsSentAfterTheTextWhichIsMarkedRead() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chatKey = newChatWithBob(main)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val fragment = shown(chat, ChatFragment::class.java)
        val input = ProgressListBinding3.bind(fragment.requireView())
        input.searchBar.searchInput.setText("Photo of the deck")
        input.searchBar.clearButton.performClick()
        // The text is the first and only message; the read mark must point to its key.
        val textKey = LocalServices.until { read("teams/$team/messages/$chatKey").childrenCount == 1L }
            .let { read("teams/$team/messages/$chatKey").children.single().key }
        // This read mark sits under the chat's userStates, not under chatsList as in the unread
        // test.
        assertEquals(textKey, LocalServices.until { read("teams/$team/chats/$chatKey/userStates/user1/lastReadMessageKey").value != null }
            .let { read("teams/$team/chats/$chatKey/userStates/user1/lastReadMessageKey").value })

        // The photo picker (ImageRequestDialog) hands its pick back as a fragment result.
        val photo = java.io.File(chat.cacheDir, "deck.png")
        // A real 40×30 PNG is written with the JVM's ImageIO into the chat's cache, so the upload
        // has a file to read.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo)
        // The dialog's companion class name is the prefix of both the request key and the result
        // key; both keys must match what the chat screen listens for.
        val dialog = "com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog.Companion"
        fragment.parentFragmentManager.setFragmentResult("$dialog.REQUEST",
            android.os.Bundle().apply { putParcelableArrayList("$dialog.RESULT", arrayListOf(android.net.Uri.fromFile(photo))) })
        val messages = LocalServices.until { read("teams/$team/messages/$chatKey").childrenCount == 2L }
            .let { read("teams/$team/messages/$chatKey").children.toList() }
        // The photo comes after the text in key order, and it carries the picture's mime type and
        // Dale as its author.
        assertEquals(textKey, messages[0].key)
        assertEquals("image/png", messages[1].child("mimeType").value)
        assertEquals("user1", messages[1].child("createdBy").value)
        // The server stamps the stored file's generation on the message; the row shows the picture, fetched once.
        LocalServices.until { read("teams/$team/messages/$chatKey/${messages[1].key}/generation").value != null }
        LocalServices.until { rows(input.recyclerView).any { it.findViewById<android.widget.ImageView>(R.id.photo_view)?.drawable != null } }
        // Counts the WorkManager entries of the unique work named fileMonitor; the count is first
        // taken once the picture shows.
        val fetches = { androidx.work.WorkManager.getInstance(chat).getWorkInfosForUniqueWork("fileMonitor").get().size }
        val fetched = fetches()
        // Ten more waiting steps follow, and the count must be unchanged afterward: a shown
        // picture must not queue its fetch again.
        repeat(10) { LocalServices.until { true } }
        assertEquals(fetched, fetches())
    }

    @Test
    fun aReadMarkGoesWhenBobsChatStateIsDeleted() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chatKey = newChatWithBob(main)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val input = ProgressListBinding3.bind(shown(chat, ChatFragment::class.java).requireView())
        input.searchBar.searchInput.setText("Hello Bob")
        input.searchBar.clearButton.performClick()
        val messageKey = LocalServices.until { read("teams/$team/messages/$chatKey").childrenCount == 1L }
            .let { read("teams/$team/messages/$chatKey").children.single().key }
        // Reads each laid-out row's status icon and maps it to the drawable resource it was made
        // from, so icons compare by id.
        fun status() = rows(input.recyclerView).mapNotNull { it.findViewById<android.widget.ImageView>(R.id.message_status)?.drawable }
            .map { shadowOf(it).createdFromResId }
        val bobsState = FirebaseDatabase.getInstance().getReference("teams/$team/chats/$chatKey/userStates/user2")
        // Bob's read mark pointing at the message turns its icon into the read one.
        bobsState.child("lastReadMessageKey").setValue(messageKey)
        LocalServices.until { status() == listOf(R.drawable.ic_message_read) }
        // Bob's state is deleted: the message is sent, no longer read.
        bobsState.removeValue()
        LocalServices.until { status() == listOf(R.drawable.ic_check) }
    }

    @Test
    fun aChatMadeInATeamThatRequiresAPasswordIsTitledUnderTheTeamKey() {
        // No activity is built here: the repository comes straight from the injected component,
        // with the user that setup signed in.
        val app = RuntimeEnvironment.getApplication()
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val users = component.userSessionManager()
        // Changes the current user in place, so the repository and createChat see a team that
        // requires a password.
        val user = users.currentUser.apply { isPasswordRequired = true }
        val members = mapOf(
            "user1" to CreateChatMember("Dale", "Cooper", "public-Dale"),
            "user2" to CreateChatMember("Bob", "Briggs", "public-Bob"),
        )
        // Each member entry gives the user's names and publicSecret; !! fails the test if
        // createChat returns null.
        val chat = ChatRepository(app, component.getStorageManager(), users, DatabasePaths.forDocuments(user)).createChat(user, members)!!
        assertEquals("Bob Briggs", chat.name)
        // Bob's chat-list entry is titled with Dale's name, stored encrypted with the team secret
        // and decrypted below.
        val bobsTitle = LocalServices.until { read("teams/$team/chatsList/user2/${chat.key}/name").value != null }
            .let { read("teams/$team/chatsList/user2/${chat.key}/name").value as String }
        assertEquals("Dale Cooper", SecretCrypto.decryptAesWithSecret(teamSecret, bobsTitle))
    }

    @Test
    @Config(shadows = [LocalServices.FusedLocation::class, LocalServices.MapsRenderer::class])
    fun theSendMessageButtonOfBobsProfileOnTheMapOpensAChatWithHim() {
        // Dale clocks in; Bob is given a copy of his active timesheet and location, so both show on the map.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(android.content.Intent()) as TimesheetService.LocalBinder).getService()
        // The fix is stamped with the current time, unlike the small fixed times used in the
        // timesheet service tests.
        service.clockIn("project1", android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = 45.42; longitude = -75.70; accuracy = 8f; time = System.currentTimeMillis() })
        LocalServices.until { read("teams/$team/usersPublic/user1/activeTimesheets").hasChildren() }
        val db = FirebaseDatabase.getInstance()
        // Bob gets the same timesheets and locations subtrees that Dale's clock-in produced.
        for (path in listOf("timesheets", "locations")) db.getReference("teams/$team/$path/user2").setValue(read("teams/$team/$path/user1").value)
        // The rest of Dale's public record, such as activeTimesheets, is copied to Bob. info,
        // roles and lastLoggedIn stay Bob's own, so he keeps his name and non-admin role.
        read("teams/$team/usersPublic/user1").children.filter { it.key !in setOf("info", "roles", "lastLoggedIn") }
            .forEach { db.getReference("teams/$team/usersPublic/user2/${it.key}").setValue(it.value) }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The location menu item starts MapActivity, which is then built from that intent.
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_location))
        val map = Robolectric.buildActivity(MapActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The cluster manager is read from its private field by reflection. bob() gives null for a
        // null field or when no item matches, so the wait below goes on until Bob's user item
        // appears.
        val clusters = MapActivity::class.java.getDeclaredField("clusterController").apply { isAccessible = true }
        fun bob() = (clusters.get(map) as ClusterItemManager?)?.items.orEmpty().filterIsInstance<UserMapItem>().firstOrNull { it.id == "user2" }
        val bob = LocalServices.until { bob() != null }.let { bob()!! }
        // Clicking Bob's item opens his profile sheet, which the test waits for and then checks by
        // its title.
        map.onClusterItemClick(bob)
        val profile = shown(map, UserProfileFragment::class.java)
        val sheet = BuildDetailBinding.bind(profile.requireView())
        LocalServices.until { sheet.titleText.text.toString() == "Bob Briggs" }
        sheet.dateText.performClick()  // the send-message row (id sendMessageButton)

        val open = LocalServices.until { shadowOf(map).peekNextStartedActivity() != null }.let { shadowOf(map).nextStartedActivity }
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        val chatKey = open.getStringExtra("bareteam.extra.chatKey")!!
        // The opened chat has exactly Dale and Bob as members.
        assertEquals(setOf("user1", "user2"), read("teams/$team/chats/$chatKey/users").children.map { it.key }.toSet())
    }

    @Test
    fun aVoteOnAPollIsStoredAsTheUsersAnswer() {
        // The poll is written under the top-level polls path, not under the team, with two
        // single-choice options ordered by orderWeight.
        FirebaseDatabase.getInstance().getReference("polls/poll1").setValue(mapOf(
            "title" to "Friday lunch?", "message" to "Pick one", "multiselect" to false, "allowOther" to false,
            "options" to mapOf("pizza" to mapOf("value" to "Pizza", "orderWeight" to 1), "tacos" to mapOf("value" to "Tacos", "orderWeight" to 2)),
        ))
        // A pollKey extra on MainActivity's start intent makes it start PollActivity, which the
        // test waits for by class name.
        val start = MainActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("pollKey", "poll1")
        val main = Robolectric.buildActivity(MainActivity::class.java, start).setup().get()
        val open = LocalServices.until { shadowOf(main).peekNextStartedActivity()?.component?.className == PollActivity::class.java.name }
            .let { shadowOf(main).nextStartedActivity }
        val pollActivity = Robolectric.buildActivity(PollActivity::class.java, open).setup().get()
        val poll = shown(pollActivity, PollFragment::class.java)
        val form = InputListBinding.bind(poll.requireView())
        // Waits until the title shows and both options are laid out as rows.
        LocalServices.until { form.titleLabel.text.toString() == "Friday lunch?" && form.recyclerView.childCount == 2 }
        rows(form.recyclerView).first { "Tacos" in texts(it) }.performClick()
        // The modify action submits the vote; the activity then finishes with the answer's key in
        // its result.
        poll.onOptionsItemSelected(RoboMenuItem(R.id.action_modify))

        assertTrue(pollActivity.isFinishing)
        val answerKey = shadowOf(pollActivity).resultIntent.getStringExtra("EXTRA_POLL_ANSWER_KEY")!!
        val answer = read("pollAnswers/$answerKey")
        assertEquals("poll1", answer.child("pollKey").value)
        assertEquals("user1", answer.child("userKey").value)
        // Only the picked option is stored, keyed by its option key with the value true.
        assertEquals(mapOf("tacos" to true), answer.child("answers").value)
    }
}

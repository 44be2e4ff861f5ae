/*
 * Coordinates creating a group chat from a set of selected contacts, or reusing an existing chat
 * that has exactly the same members. Three child stores drive it: contacts, the user's existing
 * chats, and a draft ChatStore with no key. Each of their change callbacks calls publish().
 * publish() emits a ChatUserListResult only once both contacts and existing chats have loaded.
 * getOrCreateChat() either returns a matching existing chat or commits a messages bootstrap, then
 * the draft chat document together with one chat-list item per selected contact.
 */
package app.chat2

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.chat.ChatMetadata
import app.chats.model.ChatsListItemData
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DbPath
import app.data.WriteBatch
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.phonechange.UserListViewModel
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.user.AppUser

class ChatCreationController(
    lifecycle: Lifecycle,
    private val aesCrypto: AesCrypto,
    phoneNumbers: PhoneNumberFacade,
    teamResourcesFileStorage: app.team.resource.TeamResourceManager,
    private val analytics: AnalyticsTracker,
    locale: LocaleSyncer,
    private val collectionStore: DataStore,
    permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    private val appUser: AppUser,
    initiallySelectedUsers: Set<String> = emptySet()
) : Observable, ResultSource {

    /**
     * Supplies the contact list and each user's loaded details, which isUserSelectable and
     * buildUserNames read.
     */
    private val contactsStore = UserListViewModel(
        lifecycle = lifecycle,
        aesCrypto = aesCrypto,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        teamResourcesFileStorage = teamResourcesFileStorage,
        analytics = analytics,
        permissions = permissions,
        locale = locale,
        savedState = savedState,
        appUser = appUser,
        hasTeamResources = true
    )

    /**
     * Holds the app user's existing chats; getOrCreateChat searches it for duplicates, and publish
     * waits until it has a value.
     */
    private val chatProvider = ChatStoreProvider(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        savedState = savedState,
        aesCrypto = aesCrypto,
        appUser = appUser
    )

    /**
     * Passing a null chatKey takes ChatStore's isNew branch, so the draft starts with the app user
     * already listed as a member.
     */
    private val chatStore = ChatStore(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        aesCrypto = aesCrypto,
        savedState = savedState,
        appUser = appUser,
        null
    )

    /**
     * Stays null until publish has run with both sources ready, which is what hasResult reports.
     */
    override val result = ObservableValue<ChatUserListResult>(null)
    val contacts get() = contactsStore.getUsers()

    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    override fun hasResult(): Boolean =
        result.value != null

    private fun publish() {
        // Wait until the existing chats have loaded
        if (chatProvider.result.value == null) return
        // Wait until the contacts have loaded
        if (!contactsStore.isReady()) return
        
        // Selection falls back to an empty set while the draft chat has no result yet.
        result.setValue(ChatUserListResult(
            selectedUserKeys = chatStore.result.value?.userKeys.orEmpty(),
            users = contacts
        ))
    }

    fun isUserSelectable(userKey: String): Boolean {
        // Any null in the chain, such as an unknown user or details still loading, yields false,
        // so only users whose state shows they have logged in can be toggled.
        return contactsStore.getUser(userKey)
            ?.result?.value?.state?.hasLoggedIn == true
    }

    fun toggleUser(userKey: String) {
        // Unselectable users are ignored silently rather than added or removed.
        if (!isUserSelectable(userKey)) return
        if (chatStore.result.value?.userKeys?.contains(userKey) == true) {
            chatStore.removeUser(userKey)
        } else {
            chatStore.addUser(userKey)
        }
    }

    private fun buildUserNames(excluding: String): String {
        val chatResult = chatStore.result.value
        // The count includes the excluded user, so 3 members (2 others) get full names, while 4
        // members (3 others) get first names only.
        val useFullNames = chatResult != null && chatResult.userKeys.size - 1 < 3
        return chatResult?.userKeys.orEmpty()
            .filter { it != excluding }
            .mapNotNull {
                val store = contactsStore.getUser(it)?.result?.value
                (if (useFullNames) {
                    store?.details?.fullName
                } else {
                    store?.details?.firstName
                })
            }
            .joinToString(", ")
    }

    private fun appendUserAction(
        batch: WriteBatch,
        userKey: String,
    ): WriteBatch {
        // Writes a list item under each recipient's own user key, named after every member except
        // that recipient.
        return batch.set(
            DbPath.ChatListItem(appUser.teamKey, userKey, chatStore.chatKey, aesCrypto),
            ChatsListItemData(
                name = buildUserNames(excluding = userKey)
            ),
            null
        )
    }

    private fun buildCreateAction(): WriteBatch {
        val batch = collectionStore.createBatch()
        // Only selected keys that also appear in the contact list get a list item; fold threads
        // whichever batch each set call returns.
        return contactsStore.getUsers()
            .filter { user ->
                chatStore.result.value?.userKeys?.contains(user.userKey) == true
            }
            .fold(batch) { batch, user ->
                this.appendUserAction(
                    batch,
                    userKey = user.userKey,
                )
            }
    }

    suspend fun getOrCreateChat(): ChatMetadata? {
        // Set equality ignores order, so {A,B} matches {B,A}; if the draft has no result, the
        // comparison is against null and never matches.
        val existingChat = chatProvider.result.value?.items?.filterIsInstance<ChatResult>()?.firstOrNull {
            it.userKeys == chatStore.result.value?.userKeys
        }
        // A match is reused as-is and nothing is written.
        if (existingChat != null) {
            return ChatMetadata(
                existingChat.chatKey,
                existingChat.name.orEmpty(),
            )
        }
        // CHAT_CREATED is tracked only when both commits succeed.
        val chatCreated = createChatsIfNeeded()
        return if (chatCreated) {
            analytics.trackEvent(
                AnalyticsEvent.CHAT_CREATED
            )
            ChatMetadata(
                chatStore.chatKey,
                buildUserNames(appUser.userKey),
            )
        } else {
            null
        }
    }

    private suspend fun createChatsIfNeeded(): Boolean {
        val batch = buildCreateAction()
        // The messages node is prepared in its own batch and committed first.
        val bootstrapDocument = collectionStore.createBatch()
            .prepareNodeOffline(DbPath.Messages(appUser.teamKey, chatStore.chatKey))
        // && short-circuits, so if the bootstrap commit fails, the chat document and list items
        // are never committed and getOrCreateChat returns null.
        return bootstrapDocument.commit() &&
                chatStore.buildSaveAction()
                    .merge(batch)
                    .commit()
    }

    /**
     * Observers are registered before the initial users are added, so those additions can reach
     * publish.
     */
    init {
        contactsStore.observe(object : Observer { override fun onChanged() = publish() })
        chatProvider.result.observe { publish() }
        chatStore.observe(object : Observer { override fun onChanged() = publish() })
        // Initial users bypass the isUserSelectable check that toggleUser applies.
        initiallySelectedUsers.forEach(chatStore::addUser)
    }

    companion object
}

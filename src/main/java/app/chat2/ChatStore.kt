/*
 * Models a single chat: its document of members and the current user's chat-list item. Member
 * edits live in saved state until they are saved. Both live collections and the saved-state
 * callback call refresh(), which rebuilds a ChatResult from the list item's name and the current
 * member map. A null chatKey marks a new chat whose initial document names the app user as creator
 * and first member. buildSaveAction turns the in-memory members into a write batch for the chat
 * document.
 */
package app.chat2

import app.chat.model.ChatData
import app.chat.model.ChatUserData
import app.chats.model.ChatsListItemData
import app.common.DateUtils
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DbPath
import app.data.WriteBatch
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.LiveCollection
import app.user.AppUser
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

class ChatStore(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    aesCrypto: AesCrypto,
    savedState: SavedStateRegistry,
    appUser: AppUser,
    chatKey: String?
) : Observable, ResultSource {

    private val savedStateDelegates = SavedStateDelegates(
        savedState, ResourceKey.TeamItemKey(appUser.teamKey, chatKey)
    ) {
        refresh()
    }

    /**
     * Captured from the constructor argument, so it reflects whether the caller supplied a key,
     * not the resolved chatKey.
     */
    private val isNew = chatKey == null
    /**
     * Both DbPaths below read this key, so it must be set before chatState and listItemState.
     */
    val chatKey by savedStateDelegates.collectionDelegate(collectionStore, chatKey)
    override val result = ObservableValue<ChatResult>(null)

    // Falls back to the users stored on the chat document
    private var users by savedStateDelegates.serializedWithFallback(
        serializer = MapSerializer(String.serializer(), ChatUserData.serializer())
    ) {
        (chatState.value as ChatData).users.orEmpty()
    }

    private val chatState = LiveCollection(
        lifecycle = lifecycle,
        collectionRef = DbPath.Chat(appUser.teamKey, this.chatKey),
        collectionStore = collectionStore,
        initialValue = if (isNew) {
            // Both timestamps come from separate nowIso calls and may differ slightly.
            ChatData(
                createdAt = DateUtils.nowIso(),
                createdBy = appUser.userKey,
                users = mapOf(
                    appUser.userKey to ChatUserData(
                        addedAt = DateUtils.nowIso()
                    )
                )
            )
        } else {
            // An existing chat starts empty until the collection loads its stored document.
            ChatData()
        }
    )

    private val listItemState = LiveCollection(
        lifecycle = lifecycle,
        collectionRef = DbPath.ChatListItem(appUser.teamKey, appUser.userKey, this.chatKey, aesCrypto),
        collectionStore = collectionStore,
        initialValue = ChatsListItemData()
    )

    private fun refresh() {
        // The name comes only from the list item; the member keys come from the saved or fallback
        // users map.
        result.setValue(ChatResult(
            chatKey = chatKey,
            name = (listItemState.value as ChatsListItemData).name,
            userKeys = users.orEmpty().keys,
        ))
    }

    fun addUser(userKey: String) {
        // Map addition overwrites an existing entry, so re-adding a user resets their addedAt.
        users = users.orEmpty() + mapOf(
            userKey to ChatUserData(
                addedAt = DateUtils.nowIso()
            )
        )
    }

    fun removeUser(userKey: String) {
        // Removing a key that is absent leaves the map unchanged.
        users = users.orEmpty().filterKeys { it != userKey }
    }

    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    /**
     * Depends only on the chat document; listItemState may still be loading.
     */
    override fun hasResult(): Boolean =
        chatState.isLoaded

    fun buildSaveAction(): WriteBatch {
        // Copies the loaded document but replaces its users with the current map, so unsaved
        // member edits are written.
        return chatState.createSaveFlow(
            (chatState.value as ChatData).copy(users = users)
        )
    }

    init {
        // Either source changing rebuilds the result, so the name and members stay in sync.
        chatState.observe {
            refresh()
        }
        listItemState.observe {
            refresh()
        }
    }

}

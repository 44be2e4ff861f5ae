/*
 * Exposes the app user's chat list as a searchable live list, with no item limit and no batching.
 * Each chat key in the list is backed by a ChatStore opened with that key, so those stores take
 * the existing-chat path. ChatCreationController reads ChatResult items from this state to detect
 * duplicate member sets.
 */
package app.chat2

import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.lifecycle.Lifecycle
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.observable.ResultSource
import app.saved.SavedStateRegistry
import app.user.AppUser

class ChatStoreProvider(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    aesCrypto: AesCrypto,
    appUser: AppUser
) : ResultSource {

    private val provider = SearchableLiveList(
        lifecycle = lifecycle,
        collectionList = CollectionList(
            lifecycle = lifecycle,
            collectionStore = collectionStore,
            listRef = DatabasePath.ChatsList(appUser.teamKey, appUser.userKey, aesCrypto),
            limit = null,
        ),
        batchSize = null,
        modelCreator = { lifecycle, chatKey ->
            ChatStore(
                lifecycle = lifecycle,
                collectionStore = collectionStore,
                aesCrypto = aesCrypto,
                savedState = savedState,
                appUser = appUser,
                chatKey = chatKey
            )
        }
    )

    override val result = provider.state

}

package app.posts

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.common.DateUtils
import app.data.DataStore
import app.data.DbPath
import app.data.WriteBatch
import app.lifecycle.Lifecycle
import app.model2.LastReadUserStatesData
import app.model2.PostAttachmentData
import app.model2.PostData
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.Role as Role2
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.teams.userpublic.RolesData
import app.user.AppUser
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * Each editable field is backed by SavedStateDelegates. When no local edit exists, a field falls
 * back to the stored PostData. A change to saved state or to postStore republishes the result.
 * createSaveRequest merges the edits into the stored post and returns a batch that persist
 * commits.
 */
class PostViewModel2(
    lifecycle: Lifecycle, private val analytics: AnalyticsTracker,
    private val collectionStore: DataStore, private val appUser: AppUser,
    savedState: SavedStateRegistry, private val projectKey: String,
    private val parentKey: String?
) : Observable, ResultSource {
    /**
     * The changed value is ignored; publishState reads everything again from the fields.
     */
    private val stateListener = object : ItemStoreObserver {
        override fun onChanged(value: Any?) {
            publishState()
        }
    }
    private val stateDelegates = SavedStateDelegates(
        savedState, ResourceKey.ProjectItemKey(
            appUser.teamKey, projectKey, parentKey
        )
    ) {
        publishState()
    }
    /**
     * Must be declared before postStore, because postStore's database path uses postKey during
     * construction.
     */
    val postKey: String by stateDelegates.collectionDelegate(
        collectionStore, parentKey
    )
    /**
     * A null parentKey means the post is being created rather than edited.
     */
    private val isNew = parentKey == null
    private var userStates by stateDelegates.serializedWithFallback(
        serializer = MapSerializer(
            String.serializer(), LastReadUserStatesData.serializer()
        )
    ) { postData.userStates }
    /**
     * A missing stored message falls back to an empty string rather than null.
     */
    private var message: String? by stateDelegates.stateWithFallback { postData.message ?: "" }
    private var attachments: Map<String, PostAttachmentData>? by stateDelegates.serializedWithFallback(
        serializer = MapSerializer(
            String.serializer(), PostAttachmentData.serializer()
        )
    ) {
        postData.attachments
    }
    private var roles: RolesData? by stateDelegates.serializedWithFallback(
        serializer = RolesData.serializer()
    ) {
        // An existing post with no stored roles yields null, which publishState turns into an
        // empty role set and Visibility.Hidden.
        postData.roles ?: if (isNew) {
            // By default all visibilities are set to true.
            RolesData(true, true, true, true)
        } else {
            null
        }
    }
    /**
     * Falls back to this user's entry in the stored userStates.
     */
    private var myLastReadCommentKey: String? by stateDelegates.stateWithFallback {
        postData.userStates?.get(appUser.userKey)?.lastReadMessageKey
    }
    // Cleared to null by clearTyping, so the stored value is serialized as nullable.
    @Suppress("UNCHECKED_CAST")
    private var myLastSeenTyping: Long? by stateDelegates.serializedWithFallback(serializer = Long.serializer().nullable as KSerializer<Long>) {
        postData.lastSeenTyping?.get(appUser.userKey)
    }
    private val postStore = LiveCollection(
        lifecycle, DbPath.Post(
            appUser.teamKey, projectKey, postKey
        ), collectionStore, PostData()
    )

    override val result = ObservableValue<PostResult>(null)

    init {
        postStore.observe(stateListener)
        publishState()
    }

    /**
     * New posts always publish. Existing posts publish once loaded, and an existing post with no
     * stored value is published with isDeleted set to true.
     */
    private fun publishState() {
        // An existing post that is loaded but has no stored value yet is still awaiting the remote copy.
        val awaitingRemote = postStore.isLoaded && postStore.savedValue == null && !isNew
        if (!postStore.isLoaded && !isNew && !awaitingRemote) {
            return
        }
        val rolesData = roles
        val roleSet = if (rolesData == null) emptySet() else Role2.toRoleList(
            rolesData
        ).toSet()
        // With N roles defined in Role2, selecting all N gives Everyone. Selecting none gives
        // Hidden, and e.g. 2 of them gives RoleSet with those two.
        val visibility = when (roleSet.size) {
            0 -> Visibility.Hidden
            Role2.values().size -> Visibility.Everyone
            else -> Visibility.RoleSet(
                roleSet
            )
        }
        result.setValue(PostResult(
            postKey,
            createdBy = if (isNew) appUser.userKey else postData.createdBy,
            createdAt = postData.createdAt,
            visibility = visibility,
            attachments = attachments,
            lastSeenTyping = postData.lastSeenTyping,
            userStates = userStates,
            isDeleted = awaitingRemote,
            rolesList = roleSet,
            message = message,
            isNewPost = parentKey == null,
            isModified = stateDelegates.hasChanges(),
            receivedServerSide = postData.receivedServerSide
        ))
    }

    /**
     * The cast assumes postStore always holds a PostData.
     */
    private val postData: PostData
        get() = postStore.value as PostData

    /**
     * A null attachments map stays null; an unknown key leaves the contents unchanged.
     */
    fun removeAttachment(attachmentKey: String) {
        attachments = attachments?.filterKeys { it != attachmentKey }
    }

    /**
     * A null value deletes the key, so clearTyping removes the user's typing entry instead of
     * storing null.
     */
    private fun <K, V : Any> MutableMap<K, V>.putOrRemove(key: K, value: V?) {
        if (value == null) {
            remove(key)
        } else {
            put(key, value)
        }
    }

    suspend fun persist() {
        createSaveRequest().commit()
    }

    /**
     * userStates starts from the stored post, not the local userStates field, and only this user's
     * entry is replaced. For example, stored {a: X, me: Y} with myLastReadCommentKey Z becomes {a:
     * X, me: Z}.
     */
    fun createSaveRequest(): WriteBatch {
        val newUserStates = postData.userStates?.toMutableMap() ?: mutableMapOf()
        newUserStates.put(
            appUser.userKey, LastReadUserStatesData(myLastReadCommentKey)
        )
        val newTypingState = postData.lastSeenTyping?.toMutableMap() ?: mutableMapOf()
        newTypingState.putOrRemove(appUser.userKey, myLastSeenTyping)

        // createdAt is stamped only for new posts. createdBy comes from the last published result,
        // so it is null if no result has been published yet.
        return postStore.createSaveFlow(
            postData.run {
                copy(
                    createdAt = if (isNew) {
                        DateUtils.nowIso()
                    } else {
                        createdAt
                    },
                    createdBy = result.value?.createdBy,
                    userKey = if (isNew) {
                        appUser.userKey
                    } else {
                        userKey
                    },
                    message = this@PostViewModel2.message,
                    // A post with any document attachment is stored as a document post.
                    type = if (this@PostViewModel2.attachments.let { attachments ->
                            attachments != null && attachments.isNotEmpty() &&
                                    attachments.any { it.value.documentKey != null }
                        }) "document" else "basic",
                    roles = this@PostViewModel2.roles,
                    attachments = this@PostViewModel2.attachments,
                    userStates = newUserStates,
                    lastSeenTyping = newTypingState
                )
            }).apply {
            // Creating a post also creates its comments collection in the same batch.
            if (isNew) {
                this.ensureCollection(
                    DbPath.CommentsRef(
                        appUser.teamKey, projectKey, postKey
                    )
                )
            }
        }
    }

    fun updateMessage(message: String?) {
        this.message = message
    }

    /**
     * The new entry's key is collectionStore.databaseId, returned so the caller can refer to the
     * attachment. Adding with a key already in the map replaces that entry.
     */
    fun addAttachment(attachment: PostAttachmentData): String {
        val random = collectionStore.databaseId
        val attachmentData = attachment.copy(
            createdBy = appUser.userKey,
            createdAt = DateUtils.nowIso(),
            createdByDeviceKey = appUser.deviceKey
        )

        attachments = (attachments ?: emptyMap()) + mapOf(random to attachmentData)
        return random
    }

    /**
     * Skips the write when the typing time is already cleared.
     */
    suspend fun clearTyping() {
        if (myLastSeenTyping != null) {
            myLastSeenTyping = null
            persist()
        }
    }

    /**
     * Each call stamps the current time and writes at once.
     */
    suspend fun updateLastSeenTyping() {
        myLastSeenTyping = DateUtils.currentTimeMillis()
        persist()
    }

    /**
     * The last-read key only moves forward under string comparison. If the current key is "b",
     * both "a" and "b" are ignored and "c" is stored; a null current key accepts any key.
     */
    suspend fun updateLastReadKey(lastKey: String) {
        val lastReadKey = myLastReadCommentKey
        if (lastReadKey != null && lastKey <= lastReadKey) {
            return
        }
        myLastReadCommentKey = lastKey
        persist()
    }

    /**
     * The deletion is tracked in analytics only when postStore reports success.
     */
    suspend fun deletePost(): Boolean {
        return postStore.delete().also {
            if (it) {
                analytics.trackEvent(AnalyticsEvent.POST_DELETED)
            }
        }
    }

    fun updateRoles(newRoles: Set<Role2>) {
        roles = Role2.toRolesData(newRoles)
    }

    fun isNew() = isNew

    /**
     * Calls the observer at once when a result already exists, then subscribes for later changes.
     */
    override fun observe(observer: Observer): () -> Unit {
        if (hasResult()) {
            observer.onChanged()
        }
        return result.observe { observer.onChanged() }
    }

    override fun hasResult() = result.value != null

    sealed class Visibility {
        data object Everyone : Visibility()
        data object Hidden : Visibility()
        class RoleSet(
            val roles: Set<Role2>
        ) : Visibility()
    }
}

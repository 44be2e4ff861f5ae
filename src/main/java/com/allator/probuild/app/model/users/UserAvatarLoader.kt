/*
 * Keeps one user's circular avatar bitmap up to date and tells a list listener when it changes.
 * Construction runs refresh at once, which reads the storage metadata for the avatar path and
 * loads the image through Glide when nothing is held or the generation differs. Construction also
 * registers a storage listener that reruns refresh whenever that same path becomes ready to
 * transfer. Bitmaps are held through the cache-backed delegate, so loaders with the same user key
 * and size reuse them. cancel unregisters the listener and stops later notifications.
 */
package com.allator.probuild.app.model.users

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.avatar.cache.AvatarLoader
import app.avatar.cache.AvatarPlaceholder
import com.bumptech.glide.Glide
import com.google.firebase.storage.StorageMetadata
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.allator.probuild.barestorage.ActiveFileStatus
import com.allator.probuild.barestorage.BareStorageManager
import app.database2.DatabasePath
import app.database2.DatabasePaths
import files.ResultCallback
import app.ui.injection.BadgeBitmapRenderer
import app.listeners.ItemChangeListener

class UserAvatarLoader(
    private val bareStorage: BareStorageManager,
    private val listItemListener: ItemChangeListener,
    private val iconGenerator: BadgeBitmapRenderer,
    pathProvider: DatabasePaths,
    userPublicListItem: ActiveTimesheetWatcher
) {
    var userPublicListItem: ActiveTimesheetWatcher = userPublicListItem
        private set

    private var cancelled: Boolean = false

    /**
     * This path is fixed from the first item's session; updateUserPublicListItem does not change
     * it.
     */
    private val storagePath: DatabasePath =
        pathProvider.avatarResource(userPublicListItem.session.globalUserKey)

    private val storageListener: ResultCallback = ResultCallback { onStorageChanged(it) }

    /**
     * The cache key uses the first item's userKey, so a bitmap loaded by an earlier loader for
     * that user and size can be returned before any load here finishes.
     */
    private var avatarBitmapStore: AvatarBitmapStore? by AvatarBitmapStoreDelegate(
        userPublicListItem.userKey,
        iconGenerator.padding,
        iconGenerator.size,
    )


    init {
        refresh()
        bareStorage.addListener(storageListener)
    }

    val userKey: String
        get() = userPublicListItem.userKey

    /**
     * A Glide load already in flight is not stopped; its bitmap is still stored, but onUpdate is
     * skipped.
     */
    fun cancel() {
        cancelled = true
        bareStorage.removeListener(storageListener)
    }

    /**
     * Get the bitmap
     */
    fun getAvatarBitmap(): Bitmap? {
        return avatarBitmapStore?.bitmap
    }

    fun hasAvatar(): Boolean {
        return userPublicListItem.timesheet != null
    }

    fun isSameAvatar(projectKey: String?): Boolean {
        return userPublicListItem.timesheet != null && projectKey == userPublicListItem.projectKey
    }

    fun updateUserPublicListItem(updatedUserPublicListItem: ActiveTimesheetWatcher) {
        userPublicListItem = updatedUserPublicListItem
    }

    /**
     * Get the latest generation of the bitmap, if it has changed
     */
    private fun refresh() {
        bareStorage.getFileReference(storagePath.path)
            .metadata.addOnCompleteListener {
                if (it.isSuccessful) {

                    // Reload if needed
                    val generation = (it.result as? StorageMetadata)?.generation
                    // Example: a held generation of "5" against metadata "6" triggers a reload,
                    // while matching values skip it.
                    if (avatarBitmapStore == null)
                        loadAvatar(generation)
                    else if (avatarBitmapStore?.generation != generation)
                        loadAvatar(generation)

                } else {

                    // Reload if needed
                    if (avatarBitmapStore == null)
                        // When the metadata read fails, a load runs only if nothing is held, and
                        // it records a null generation. A later successful read with a non-null
                        // generation will then trigger a reload.
                        loadAvatar(null)
                }
            }
    }

    private fun loadAvatar(generation: String?) {
        Glide.with(iconGenerator.context)
            .asBitmap()
            .load(storagePath)
            .set(AvatarLoader.ENCRYPTOR_OPTION, userPublicListItem.session.cipher)
            .set(AvatarLoader.LOCAL_ONLY_OPTION, true)
            .set(
                AvatarLoader.PLACEHOLDER_OPTION,
                AvatarPlaceholder(userKey, userPublicListItem.session.displayName)
            )
            .circleCrop()
            .into(object : CustomTarget<Bitmap>(iconGenerator.size, iconGenerator.size) {

                // This does nothing, so the stored bitmap stays referenced after Glide clears it;
                // the delegate's getter returns null for it once it is recycled.
                override fun onLoadCleared(drawable: Drawable?) {}
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    avatarBitmapStore = AvatarBitmapStore(bitmap, generation)
                    if (!cancelled)
                        listItemListener.onUpdate(userKey, "avatarChange")
                }
            })
    }

    private fun onStorageChanged(status: ActiveFileStatus) {
        // Events for other paths, or for this path when it is not ready to transfer, are ignored.
        if (status.path == storagePath.path && status.isReadyToTransfer())
            refresh()
    }
}

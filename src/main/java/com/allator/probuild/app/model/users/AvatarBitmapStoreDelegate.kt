/*
 * Property delegate that backs an avatar slot with one LRU cache of up to 30 entries shared by
 * every instance. The key joins user key, size and padding, so delegates with the same three
 * values share an entry. A write stores or evicts the entry, and a read hides a bitmap that has
 * been recycled.
 */
package com.allator.probuild.app.model.users

import androidx.collection.LruCache
import kotlin.reflect.KProperty

class AvatarBitmapStoreDelegate(userKey: String, padding: Int, size: Int) {

    companion object AvatarBitmapStoreDelegateCompanion {
        private val cache = LruCache<String, AvatarBitmapStore>(30)
    }

    private val key = "$userKey-$size-$padding"

    /**
     * The cache is read once, at construction, so later writes to the same key by other delegates
     * are not seen here.
     */
    private var bitmapStore: AvatarBitmapStore? = cache[key]
    operator fun getValue(thisRef: Any?, property: KProperty<*>): AvatarBitmapStore? {
        return bitmapStore?.takeIf { !it.bitmap.isRecycled }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: AvatarBitmapStore?) {
        bitmapStore = value

        if (value != null) {
            cache.put(key, value)
        } else
            cache.remove(key)
    }
}

package app.saved

import app.data.DataStore
import kotlinx.serialization.KSerializer
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty

/**
 * Groups delegates that share one storage namespace, given by the reference, and a single change
 * callback.
 */
class SavedStateDelegates(
    savedState: SavedStateRegistry,
    reference: ResourceKey,
    notifyChange: () -> Unit,
) {
    /**
     * All delegates created here read and write through this storage, so they share its namespace
     * and notification.
     */
    private val storage = SavedStateStorage(savedState, reference, notifyChange)

    /**
     * Clears all values registered by the following `*WithFallback` delegation methods
     * and notifies the change.
     */
    fun clear() {
        // Only delegates created with register set to true are removed. Change listeners are
        // notified even when nothing was stored.
        storage.reset()
    }

    /**
     * Returns whether any value registered by the following `*WithFallback` delegation methods
     * is stored in the saved state and differs from its fallback.
     */
    fun hasChanges(): Boolean {
        // Unregistered delegates are never counted, so their stored values cannot make this return
        // true.
        return storage.hasChanges()
    }

    /**
     * This delegation method stores a value in the saved state data using the given
     * `KSerializer`. Setting a different value notifies the change.
     *
     * @param register Set this to `true` to enable the use of the [clear] method.
     * @param serializer The `KSerializer` instance used for the stored value.
     * @param notSetFallback Fallback value for the property when not previously stored.
     */
    fun <T : Any> serializedWithFallback(
        register: Boolean = true,
        serializer: KSerializer<T>,
        notSetFallback: () -> T?,
    ): PropertyDelegateProvider<Any, ReadWriteProperty<Any, T?>> {
        // The register flag and fallback are passed on unchanged together with the serializer.
        @Suppress("UNCHECKED_CAST")
        return StoredPropertyProvider(
            storage,
            register,
            serializer as KSerializer<Any?>,
            notSetFallback,
        ) as PropertyDelegateProvider<Any, ReadWriteProperty<Any, T?>>
    }

    /**
     * This delegation method enables the direct use of String
     * objects within the saved state data. Setting a different value notifies the change.
     *
     * @param register Set this to `true` to enable the use of the [clear] method.
     * @param notSetFallback Fallback value for the property when not previously stored.
     */
    fun stateWithFallback(
        register: Boolean = true,
        notSetFallback: () -> String?,
    ): PropertyDelegateProvider<Any, ReadWriteProperty<Any, String?>> {
        // The value is stored as is, without a serializer, and read back with an unchecked cast.
        // The store must therefore return the same type it was given.
        return SavedStateValueProvider(storage, register, notSetFallback)
    }

    /**
     * This delegation method enables the direct use of Boolean
     * objects within the saved state data. Setting a different value notifies the change.
     *
     * @param register Set this to `true` to enable the use of the [clear] method.
     * @param notSetFallback Fallback value for the property when not previously stored.
     */
    fun savedWithFallback(
        register: Boolean = true,
        notSetFallback: () -> Boolean?,
    ): PropertyDelegateProvider<Any, ReadWriteProperty<Any, Boolean?>> {
        // The same generic provider is used as for strings. Its type comes only from the
        // fallback's return type.
        return SavedStateValueProvider(storage, register, notSetFallback)
    }
    /**
     * This delegation method provides a String value that is taken from [fallback] when given,
     * otherwise from the saved state data, or else from the collection store's database id,
     * which is then stored.
     *
     * @param collectionStore Store providing the database id when no value is stored.
     * @param fallback Fixed value returned instead of the stored one when not null.
     */
    fun collectionDelegate(
        collectionStore: DataStore,
        fallback: String?,
    ): PropertyDelegateProvider<Any, ReadOnlyProperty<Any, String>> {
        // The fallback becomes the fixed value. These delegates are never registered, so clear and
        // hasChanges ignore them.
        return SavedStateDelegateProvider(
            storage,
            collectionStore,
            fallback,
        )
    }

    /**
     * This delegation method enables the direct use of int
     * objects within the saved state data. Setting a different value notifies the change.
     *
     * @param register Set this to `true` to enable the use of the [clear] method.
     * @param notSetFallback Fallback value for the property when not previously stored.
     */
    fun intWithFallback(
        register: Boolean = true,
        notSetFallback: () -> Int?,
    ): PropertyDelegateProvider<Any, ReadWriteProperty<Any, Int?>> {
        // Values are stored unconverted, so the stored object must still be an Int when it is read
        // back.
        return SavedStateValueProvider(storage, register, notSetFallback)
    }

    /**
     * This delegation method enables the direct use of float
     * objects within the saved state data. Setting a different value notifies the change.
     *
     * @param register Set this to `true` to enable the use of the [clear] method.
     * @param notSetFallback Fallback value for the property when not previously stored.
     */
    fun floatWithFallback(
        register: Boolean = true,
        notSetFallback: () -> Float?,
    ): PropertyDelegateProvider<Any, ReadWriteProperty<Any, Float?>> {
        // Values are stored unconverted, so the stored object must still be a Float when it is
        // read back.
        return SavedStateValueProvider(storage, register, notSetFallback)
    }

    /**
     * This delegation method enables the direct use of double
     * objects within the saved state data. Setting a different value notifies the change.
     *
     * @param register Set this to `true` to enable the use of the [clear] method.
     * @param notSetFallback Fallback value for the property when not previously stored.
     */
    fun doubleWithFallback(
        register: Boolean = true,
        notSetFallback: () -> Double?,
    ): PropertyDelegateProvider<Any, ReadWriteProperty<Any, Double?>> {
        // Values are stored unconverted, so the stored object must still be a Double when it is
        // read back.
        return SavedStateValueProvider(storage, register, notSetFallback)
    }
}

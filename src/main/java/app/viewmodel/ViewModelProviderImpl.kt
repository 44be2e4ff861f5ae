/*
 * Returns ViewModels from a ViewModelStore by key. On a miss it creates one through the factory
 * and stores it under that key. The default key is derived from the class by ViewModelProviders.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

public class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras,
) {
    public fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelProviders.getDefaultKey(modelClass),
    ): T {
        val viewModel = store[key]
        // isInstance is false both for a missing entry and for one of another class. Either way, a
        // new instance is created and stored under the same key.
        if (modelClass.isInstance(viewModel)) {
            // A reused instance is passed to OnRequeryFactory factories before it is returned.
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
        // Copies the caller's extras into androidx's MutableCreationExtras, so adding the key
        // leaves the originals unchanged.
        val mutableExtras = MutableCreationExtras(extras)
        // Lets the factory see which store key the instance is being created for.
        mutableExtras[ViewModelProvider.VIEW_MODEL_KEY] = key
        return createViewModel(factory, modelClass, mutableExtras)
            .also {
                store.put(key, it)
            }
    }
}

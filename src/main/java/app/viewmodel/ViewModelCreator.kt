package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

// Falls back to the older create overloads when the factory does not implement the newer ones.
public fun <T : ViewModel> createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: KClass<T>,
    extras: CreationExtras,
): T {
    return try {
        factory.create(modelClass, extras)
    } catch (e: AbstractMethodError) {
        try {
            factory.create(modelClass.java, extras)
        } catch (e: AbstractMethodError) {
            // Last resort: the one-argument create, which receives no extras at all.
            factory.create(modelClass.java)
        }
    }
}

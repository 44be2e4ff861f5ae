@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

/**
 * Collects one [ViewModelInitializer] per [ViewModel] class and builds a factory from them.
 */
public class InitializerBuilder {

    /**
     * Keyed by class so duplicates are caught; the linked map keeps insertion order for build.
     */
    private val initializers: LinkedHashMap<KClass<*>, ViewModelInitializer<*>> = linkedMapOf()

    /**
     * Adds an initializer for [clazz]; each class may be added only once.
     */
    public fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: CreationExtras.() -> T,
    ) {
        // A second initializer for the same class fails with IllegalArgumentException instead of
        // replacing the first.
        require(!initializers.contains(clazz)) {
            "A `initializer` with the same `clazz` has already been added: ${clazz.java.canonicalName}."
        }
        initializers.put(clazz, ViewModelInitializer(clazz, initializer))
    }

    public fun build(): ViewModelProvider.Factory {
        return ViewModelProviders.createInitializerFactory(initializers.values)
    }
}

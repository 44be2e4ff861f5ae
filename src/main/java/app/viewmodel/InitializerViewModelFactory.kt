/*
 * Suppresses visibility diagnostics so the internal ViewModelProviders helper can be called. That
 * helper receives the requested class, the extras and every constructor initializer, and selects
 * the initializer that matches the class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer
import androidx.lifecycle.viewmodel.internal.ViewModelProviders

public class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>,
) : ViewModelProvider.Factory {

    /**
     * modelClass.kotlin converts the Java class because the helper takes a KClass.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return ViewModelProviders.createViewModelFromInitializers(
            modelClass.kotlin,
            extras,
            *initializers,
        )
    }
}

package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.internal.ViewModelProviders

public class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>,
) : ViewModelProvider.Factory {

    /**
     * Converts the Java class to a KClass and passes every initializer on to ViewModelProviders.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return ViewModelProviders.createViewModelFromInitializers(
            modelClass.kotlin,
            extras,
            *initializers,
        )
    }
}

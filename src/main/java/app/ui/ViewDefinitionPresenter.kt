/*
 * Converts the given view definition with its own DefinitionConverter and passes the result to
 * F_2.a.
 */
package app.ui

import app.converter.DefinitionConverter
import androidx.appcompat.app.F_2

class ViewDefinitionPresenter {

    private val converter = DefinitionConverter()

    fun show( definition: ViewDefinition, value: Any?) {
        F_2.a(converter.convert( definition))
    }
}

/*
 * Loads all FormatConverter implementations through ServiceLoader once, on first access, into a
 * fixed list.
 */
package app.converters

import java.util.ServiceLoader

internal object ServiceRegistry {
    val services = ServiceLoader
        .load(FormatConverter::class.java, FormatConverter::class.java.classLoader)
        .toList()
}

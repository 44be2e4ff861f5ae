/*
 * Gathers, from each loaded service, the converter it offers for a format, skipping services that
 * return null.
 */
package app.converters

import formats.Format

internal object FormatConverters {
    fun convertersFor(format: Format) = ServiceRegistry.services.mapNotNull { service -> service.convert(format) }
}

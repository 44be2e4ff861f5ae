/*
 * Serializable holder for one required, non-null description string.
 */
package app.document.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatDescriptionSectionViewData(val description: String)

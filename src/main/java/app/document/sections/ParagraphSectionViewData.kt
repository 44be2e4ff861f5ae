/*
 * Serializable holder for a paragraph section's optional title and optional text; either may be
 * null.
 */
package app.document.sections

import kotlinx.serialization.Serializable

@Serializable
data class ParagraphSectionViewData(val paragraphTitle: String?, val paragraphText: String?)

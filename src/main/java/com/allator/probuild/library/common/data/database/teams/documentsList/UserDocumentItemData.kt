/*
 * Serializable value pairing a document definition key with that document's name.
 */
package com.allator.probuild.library.common.data.database.teams.documentsList

import kotlinx.serialization.Serializable

@Serializable
data class UserDocumentItemData(
    val documentDefinitionKey: String,
    val name: String,
)

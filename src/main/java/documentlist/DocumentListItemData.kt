/*
 * Holds one document-list entry as a flat serializable record of optional identity, client,
 * project, workflow, sending, payment and signing fields.
 */
package documentlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding input that lacks any key yields null instead of
 * failing; the serial name stays fixed if this class moves.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documentsList.DocumentListItemData")
data class DocumentListItemData(
    
    val name : String? = null,

    val documentDefinitionKey : String? = null,
    val createdAt : String? = null,
    val createdBy : String? = null,
    val documentType : String? = null,
    val number : Double? = null,
    val total : Double? = null,

    val clientKey : String? = null,
    val clientName : String? = null,
    val projectKey : String? = null,
    val projectName : String? = null,

    val workflowKey : String? = null,

    val sentEmailKey : String? = null,
    val sendStatus : String? = null,
    val sendStatusDate : String? = null,

    val paymentStatus : String? = null,

    val signedAt : String? = null,

)

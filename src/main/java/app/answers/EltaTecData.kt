/*
 * Holds a document's answers for kotlinx serialization: optional info, element answers and
 * payments, each map keyed by string. Every field has a default, so absent fields decode to null
 * or empty maps.
 */
package app.answers

import app.payment2.PaymentData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documents.EltaTecData")
data class EltaTecData(
    /**
     * Answer info.
     */
    val info: EltaTecInfoData? = null,

    /**
     * Document element answers.
     */
    val elements: Map<String, ElementAnswerData> = emptyMap(),

    /**
     * Document payments.
     */
    val payments: Map<String, PaymentData> = emptyMap()
)

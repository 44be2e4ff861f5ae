/*
 * Carries one serializable answer; each field is nullable and defaults to null, so keys absent
 * from input decode without error.
 */
package app.state2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name, not the Kotlin package, identifies this type when it is serialized.
 */
@Serializable
@SerialName("com.allator.probuild.library.documents.data.state.AnswerState")
data class AnswerState(
    val valueString: String? = null,
    val valueNumber: Double? = null,
    val valueBoolean: Boolean? = null,
    val clientKey: String? = null,
    val contractKey: String? = null,
    val hideClientSignature: Boolean? = null,
)

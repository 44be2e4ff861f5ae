package com.allator.probuild.library.common.data.database.teams.documents

import kotlinx.serialization.Serializable

/**
 * The answers to the questions asked when a user fills in a Document.
 * @property [elements] The answer of each element, by element key.
 * @see [EltaTecInfoData]
 */
@Serializable
data class EltaTecData(
  val info: EltaTecInfoData? = null,
  val elements: Map<String, ElementAnswerData> = mapOf()
)

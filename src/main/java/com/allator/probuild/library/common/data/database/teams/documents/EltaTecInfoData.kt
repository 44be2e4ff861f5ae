package com.allator.probuild.library.common.data.database.teams.documents

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Descriptive information about a filled-in Document.
 * @see [EltaTecData]
 * @property [workflows] Mapping of each workflow key to its raw json.
 */
@Serializable
data class EltaTecInfoData(
  val createdAt: String? = null,
  val createdBy: String? = null,
  val documentDefinitionKey: String? = null,
  val repeatInstance: Boolean? = false,
  val name: String? = null,
  val projectKey: String? = null,
  val convertedFrom: String? = null,
  val lastModifiedAt: String? = null,
  val workflows: Map<String, JsonElement>? = null
)

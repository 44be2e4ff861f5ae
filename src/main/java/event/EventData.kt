/*
 * A serializable event record whose fixed SerialName keeps its serial name independent of the
 * Kotlin package. createdAt defaults to DateUtils.nowIso() when it is not given.
 */
package event

import app.common.DateUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.events.EventData")
data class EventData(
    val teamKey: String,
    val userKey: String,
    val type: String,
    val createdAt: String = DateUtils.nowIso(),
    val workflowKey: String? = null,
    val invitedUserKey: String? = null
)

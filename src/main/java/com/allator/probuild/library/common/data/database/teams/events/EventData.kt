/*
 * Serializable team event tied to team and user keys by a type string, with optional workflow key,
 * provider and Google purchase details that all default to null.
 */
package com.allator.probuild.library.common.data.database.teams.events

import com.allator.probuild.library.subscriptions.data.input.GooglePurchaseInputData
import app.common.DateUtils
import kotlinx.serialization.Serializable

/**
 * If decoded input lacks createdAt, kotlinx.serialization runs the DateUtils.nowIso() default, so
 * the timestamp becomes decode time.
 */
@Serializable
data class EventData(
    val teamKey: String,
    val userKey: String,
    val type: String,
    // Defaults to the current timestamp
    val createdAt: String = DateUtils.nowIso(),

    val workflowKey: String? = null,

    //Subscriptions Data
    val provider: String? = null,

    val details: GooglePurchaseInputData? = null,
)

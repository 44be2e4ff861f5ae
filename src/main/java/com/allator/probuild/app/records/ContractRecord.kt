package com.allator.probuild.app.records

import java.io.Serializable

/**
 * The contract a list hands back when one is picked (named by the contract list and the document
 * editor, not in the tree): its key, and whether it is the source of a document's copy.
 */
data class ContractRecord(
    val key: String,
    val source: Boolean,
) : Serializable

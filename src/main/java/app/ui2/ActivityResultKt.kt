/*
 * Reads a typed Serializable extra from the result's Intent, one helper for a client record and
 * one for a document key. Each returns null when the result carries no Intent. IntentCompat
 * handles the typed lookup on older API levels.
 */
package app.ui2

import androidx.activity.result.ActivityResult
import androidx.core.content.IntentCompat
import app.client.ClientRecord
import app.document2.DocumentKey

fun ActivityResult.getClientRecord(): ClientRecord? {
    return data?.let {
        // The extra name must match the one the launched screen put into its result Intent.
        IntentCompat.getSerializableExtra(
            /* in = */ it,
            /* name = */ "EXTRA_CLIENT_RECORD",
            /* clazz = */ ClientRecord::class.java
        )
    }
}

fun ActivityResult.getDocumentRecord(): DocumentKey? {
    return data?.let {
        IntentCompat.getSerializableExtra(
            /* in = */ it,
            /* name = */ "EXTRA_DOCUMENT_RECORD",
            /* clazz = */ DocumentKey::class.java
        )
    }
}

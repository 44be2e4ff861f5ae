@file:JvmName("EmailComposerMapper")

package com.allator.probuild.app.util

import com.allator.probuild.app.documents.data.EmailComposerData
import app.inputdata.ItemInputData
import app.inputdata.WorkflowInputData
import items.ItemRecord

// Returns null when any of the required email fields is missing.
fun EmailComposerData.toEmailRequest(): WorkflowInputData? {
    // Each "?: return null" leaves the whole function, so a missing to, subject or body gives
    // null, never a partial request.
    return WorkflowInputData(
        to = emailTo ?: return null,
        subject = emailSubject ?: return null,
        body = emailMessage ?: return null,
        addSenderImmediately = sendCopyToCompanyEmail
    )
}

/**
 * A null record gives an ItemInputData with every field null, not a null result.
 */
fun toEmailInfo(itemRecord: ItemRecord?) =
    ItemInputData(
        key = itemRecord?.itemKey,
        name = itemRecord?.name,
        description = itemRecord?.description,
        rate = itemRecord?.rate,
        taxable = itemRecord?.taxable,
    )

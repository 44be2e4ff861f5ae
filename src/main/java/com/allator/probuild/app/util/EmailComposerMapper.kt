/*
 * Maps email composer data and item records into the app's input-data classes; the JvmName fixes
 * the generated class name seen from Java.
 */
@file:JvmName("EmailComposerMapper")

package com.allator.probuild.app.util

import com.allator.probuild.app.documents.data.EmailComposerData
import app.inputdata.ItemInputData
import app.inputdata.WorkflowInputData
import items.ItemRecord

// Returns null when any of the required email fields is missing.
fun EmailComposerData.toEmailRequest(): WorkflowInputData? {
    return WorkflowInputData(
        emailTo = emailTo ?: return null,
        emailSubject = emailSubject ?: return null,
        emailMessage = emailMessage ?: return null,
        sendCopyToCompanyEmail = sendCopyToCompanyEmail
    )
}

/**
 * A null receiver still yields an ItemInputData, with every field set here null, rather than
 * returning null.
 */
fun ItemRecord?.toEmailInfo() =
    ItemInputData(
        itemKey = this?.itemKey,
        name = this?.name,
        description = this?.description,
        rate = this?.rate,
        taxable = this?.taxable,
    )

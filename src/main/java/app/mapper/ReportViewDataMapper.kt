/*
 * Maps a post's attachments to PostAttachmentViewData, as the createView of a CachedViewProvider.
 * Photos become items with dimensions and an orientation. Files get a human-readable size and an
 * upload or download status label. Documents get either a deleted message or a formatted summary.
 * isWriteEnabled sets every delete button, and isEditable is passed into each file's display
 * state.
 */
package app.mapper

import app.common.CurrencyFormatter
import app.documents.DocumentType
import app.format.ActivityLabels
import app.format.InvoiceStatusLabels
import app.format.RecordFormatter
import app.instance.view.CachedViewProvider
import app.model3.ImageDimensionsViewData
import app.observable.ObservableValue
import app.post.viewdata.PostAttachmentDocumentSummaryViewData
import app.post.viewdata.PostAttachmentDocumentViewData
import app.post.viewdata.PostAttachmentFileViewData
import app.post.viewdata.PostAttachmentPhotoViewData
import app.post.viewdata.PostAttachmentViewData
import app.posts.PostAttachmentDocumentResult
import app.posts.PostAttachmentFileResult
import app.posts.PostAttachmentPhotoResult
import app.posts.PostAttachmentsResult
import app.util.bridge.toDisplayState
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import kotlin.math.round

internal class ReportViewDataMapper(
    private val isWriteEnabled: Boolean,
    private val isEditable: Boolean,
    localizedContextResult: ObservableValue<*>,
) : CachedViewProvider<LocalizedState, PostAttachmentsResult, PostAttachmentViewData>(localizedContextResult) {

    override fun createView(
        context: LocalizedState,
        request: PostAttachmentsResult,
    ): PostAttachmentViewData {
        val sizedItems = request.photos.map(::buildSizedItem)
        val files = request.files.map { attachment ->
            buildAttachmentItem(attachment, context.locale)
        }
        val postDocuments = request.documents.map { document ->
            buildSection(document, context.localeTag, context.timeZone, context.currency, context.locale)
        }
        // Arguments are positional: photos, documents, then files. takeIf turns each empty group
        // into null, so a post with no files sends null instead of an empty list.
        return PostAttachmentViewData(
            sizedItems.takeIf { it.isNotEmpty() },
            postDocuments.takeIf { it.isNotEmpty() },
            files.takeIf { it.isNotEmpty() },
        )
    }

    private fun buildAttachmentItem(
        attachment: PostAttachmentFileResult,
        strings: LocalizedStrings,
    ): PostAttachmentFileViewData {
        return PostAttachmentFileViewData(
            attachmentKey = attachment.key,
            name = attachment.name,
            size = formatFileSize(attachment.sizeInBytes, strings),
            extension = attachment.extension,
            statusLabel = when {
                // The first match wins. Uploading outranks everything, and downloading outranks
                // not-downloaded. A null fileSummary, or a file on the device that has a
                // generation, gets no label.
                attachment.fileSummary?.isUploading == true -> strings.fileUploadingStatus()
                // A file that is on the device but has no generation yet is labelled as uploading.
                attachment.fileSummary?.isOnDevice == true && attachment.generation == null ->
                    strings.fileUploadingStatus()
                attachment.fileSummary?.isDownloading == true -> strings.fileDownloadingStatus()
                attachment.fileSummary?.isOnDevice == false -> strings.fileNotDownloadedStatus()
                else -> null
            },
            file = attachment.fileSummary?.let { file ->
                file.toDisplayState(isEditable)
            },
            isDeleteButtonVisible = isWriteEnabled,
            actionShareText = strings.fileShareActionText(),
            actionSaveCopyText = strings.fileSaveCopyActionText(),
        )
    }

    private fun buildSizedItem(photo: PostAttachmentPhotoResult): PostAttachmentPhotoViewData {
        val width = photo.width
        val height = photo.height
        // Dimensions need both sides. If either width or height is null, both are dropped.
        val dimensionViewData = if (width != null && height != null) {
            ImageDimensionsViewData(
                width.toInt(),
                height.toInt(),
            )
        } else {
            null
        }

        return PostAttachmentPhotoViewData(
            attachmentKey = photo.key,
            isPortrait = dimensionViewData == null || dimensionViewData.height >= dimensionViewData.width,
            dimensions = dimensionViewData,
            file = photo.fileSummary?.let { file ->
                file.toDisplayState(isEditable)
            },
            isDeleteButtonVisible = isWriteEnabled,
        )
    }

    private fun buildSection(
        reportDocumentResult: PostAttachmentDocumentResult,
        localeTag: String,
        timeZone: String,
        currency: String,
        strings: LocalizedStrings,
    ): PostAttachmentDocumentViewData {
        val record = reportDocumentResult.documentListItem
        val documentKey = reportDocumentResult.key
        // Only an explicit true shows the deleted message. The summary below needs an explicit
        // false, so a null isDocumentDeleted shows neither.
        val isDeleted = reportDocumentResult.isDocumentDeleted == true
        val message = if (isDeleted) strings.documentDeletedMessage() else null
        // The summary is only built when the document is known not to be deleted.
        val summaryData = if (record == null || reportDocumentResult.isDocumentDeleted != false) {
            null
        } else {
            PostAttachmentDocumentSummaryViewData(
                documentKey = record.documentKey,
                name = RecordFormatter.formatTypeLabel(record, strings),
                createdAtFormatted = RecordFormatter.formatDate(record, localeTag, timeZone).orEmpty(),
                sendStatus = ActivityLabels.activityLabel(record.sendStatus, strings, localeTag, timeZone),
                paymentStatus = InvoiceStatusLabels.statusLabel(
                    paymentStatus = record.paymentStatus,
                    strings = strings,
                    isInvoice = record.type == DocumentType.Invoice,
                ),
                total = RecordFormatter.formatTotalAmount(record, localeTag, currency),
            )
        }

        return PostAttachmentDocumentViewData(
            attachmentKey = documentKey,
            documentDeletedText = message,
            summary = summaryData,
            isDeleteButtonVisible = isWriteEnabled,
        )
    }

    private fun formatSize(bytes: Long, divisor: Long, template: String): String {
        // kotlin.math.round rounds halves to the even integer. For example, 1536 bytes / 1024 =
        // 1.5 becomes 2, and 2560 / 1024 = 2.5 also becomes 2.
        val value = round(bytes.toDouble() / divisor.toDouble())
        return StringFormatter.format(template, CurrencyFormatter.formatWholeNumber(value))
    }

    private fun formatFileSize(bytes: Long?, strings: LocalizedStrings): String = when {
        // An unknown size shows as an empty string, not as zero bytes.
        bytes == null -> ""
        // The thresholds use strict greater-than, so exactly 1_048_576 bytes reads as 1024 in the
        // kilobytes template and exactly 1024 bytes stays in bytes. For example, 1_500_000 bytes /
        // 1_048_576 ≈ 1.43, which rounds to 1 in the megabytes template.
        bytes > 1_073_741_824L -> formatSize(bytes, 1_073_741_824L, strings.fileSizeGigabytesFormat())
        bytes > 1_048_576L -> formatSize(bytes, 1_048_576L, strings.fileSizeMegabytesFormat())
        bytes > 1_024L -> formatSize(bytes, 1_024L, strings.fileSizeKilobytesFormat())
        else -> formatSize(bytes, 1L, strings.fileSizeBytesFormat())
    }
}

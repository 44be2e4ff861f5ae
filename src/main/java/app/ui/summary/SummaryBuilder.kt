/*
 * Builds progress dialog data for an attachment action on a post. The title depends on the action
 * and the item count, and the progress is the average over all attachment summaries. Returns null
 * when no action is in progress. collectItems gathers the photo and file summaries, and
 * progressValue scores each one.
 */
package app.ui.summary

import app.files.FileSummaryResult
import app.post.viewdata.ProgressDialogViewData
import app.posts.AttachmentAction
import app.posts.PostAttachmentsResult
import app.contract.LocalizedStrings
import app.contract.StringFormatter.format

fun PostAttachmentsResult.createSummary(
  localizedStrings: LocalizedStrings,
  useDefaultTitle: Boolean,
): ProgressDialogViewData? {

  // With no download action there is no dialog, so null is returned before any string is looked
  // up.
  val action = downloadingActionProgress?.action ?: return null

  var title: String? = when (action) {
    AttachmentAction.FILE_OPEN -> localizedStrings.openFileTitle()
    AttachmentAction.FILE_SHARE -> localizedStrings.shareFileTitle()
    AttachmentAction.FILE_SAVE_COPY -> localizedStrings.saveCopyTitle()
    AttachmentAction.PHOTOS_SHARE -> {
      if (photos.size == 1)
        localizedStrings.singlePhotoTitle()
      else
        format(
          localizedStrings.photosTitleFormat(),
          photos.size.toString(),
        )
    }

    AttachmentAction.FILES_SHARE -> {
      if (files.size == 1)
        localizedStrings.singleFileTitle()
      else
        format(
          localizedStrings.filesTitleFormat(),
          files.size.toString(),
        )
    }

    AttachmentAction.ALL_ATTACHMENTS_EMAIL -> {
      // Counts only the photos and files that have a summary, while the photo and file branches
      // count every entry.
      if (collectItems(this).size == 1)
        localizedStrings.singleAttachmentTitle()
      else
        format(
          localizedStrings.allAttachmentsTitleFormat(),
          collectItems(this).size.toString(),
        )
    }
  }

  // When set, this discards the computed title so that defaultTitle is used.
  if (useDefaultTitle)
    title = null

  val value = title ?: localizedStrings.defaultTitle()

  var totalProgress = 0.0
  val items = collectItems(this)
  items.forEach {
    totalProgress += progressValue(it)
  }
  // Empty items give 0.0 instead of a division by zero; one file on the device (1.0) and one at
  // 0.4 average 0.7.
  val progress = if (items.isEmpty()) 0.0 else totalProgress / items.size

  val cancelText = localizedStrings.cancelText()

  return ProgressDialogViewData(value, progress, cancelText)
}

private fun collectItems(attachments: PostAttachmentsResult): List<FileSummaryResult> =
  attachments.photos.mapNotNull {
    it.fileSummary
  } + attachments.files.mapNotNull {
    it.fileSummary
  }

private fun progressValue(summary: FileSummaryResult): Double =
  if (summary.isOnDevice) {
    1.0
  } else if (summary.isDownloading) {
    summary.progress ?: 0.0
  } else {
    0.0
  }

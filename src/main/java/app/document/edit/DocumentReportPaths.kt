/*
 * Encodes document report view data to JSON and rebuilds it with file references rewritten through
 * a caller-supplied function. Sections keep their order, and only the info, repeatPhoto and
 * signature parts change.
 */
package app.document.edit

import app.core.JsonConfig
import app.viewdata2.DocumentReportViewData

class DocumentReportPaths {

  fun serialize(documentReportData: DocumentReportViewData): String {
    // Uses the generated serializer with the shared JsonConfig settings.
    return JsonConfig.encode(
      DocumentReportViewData.serializer(),
      documentReportData
    )
  }

  /** Returns a copy in which every section's file URL has been passed through [pathTransformer]. */
  fun rewritePaths(
    documentReportData: DocumentReportViewData,
    pathTransformer: (current: String, originalPath: String?, onDevice: Boolean) -> String
  ): DocumentReportViewData {
    // Parts that are null, or that lack a URL, are kept unchanged.
    val updatedSections = documentReportData.sections.toList().map { section ->
      section.copy(
        info = section.info?.let { info ->
          info.logoUrl?.let {
            // A logo has no device path field, so the transformer always receives null as
            // originalPath here.
            info.copy(logoUrl = pathTransformer(it, null, info.logoOnDevice))
          } ?: info
        },
        repeatPhoto = section.repeatPhoto?.let { info ->
          info.photoUrl?.let {
            info.copy(photoUrl = pathTransformer(it, info.photoDevicePath, info.photoOnDevice))
          } ?: info
        },
        signature = section.signature?.let { signature ->
          signature.signatureUrl?.let {
            // Photo and signature URLs also pass their device path and on-device flag to the
            // transformer.
            signature.copy(signatureUrl = pathTransformer(it, signature.signatureDevicePath, signature.signatureOnDevice))
          }
            ?: signature
        }
      )
    }
    return documentReportData.copy(
      sections = updatedSections
    )
  }
}

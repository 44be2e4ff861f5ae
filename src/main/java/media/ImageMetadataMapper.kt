package media

import app.model2.ImageMetadata
import app.model3.ImageDimensionsViewData

/**
 * The shown size of a photo comment, from the metadata stored with it.
 */
object ImageMetadataMapper {
    /** Null unless both width and height are known, as for post photos (ReportViewDataMapper). */
    fun toDimensionsViewData(metadata: ImageMetadata): ImageDimensionsViewData? {
        val width = metadata.width ?: return null
        val height = metadata.height ?: return null
        return ImageDimensionsViewData(width, height)
    }
}

/*
 * Fills a detail binding's title and description text views from EmptyViewData.
 */
package app.ui2

import app.databinding.ScrollDetailBinding2
import app.model3.EmptyViewData

fun ScrollDetailBinding2.bindViewData(viewData: EmptyViewData) {
        titleText.setText(viewData.title)
        descriptionText.setText(viewData.subtitle)

}

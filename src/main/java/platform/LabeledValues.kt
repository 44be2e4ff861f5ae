package platform

import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData

/** A form field shown read-only (ClientPreviewScreen's rows): its label, text and error. */
fun TextFieldViewData.toLabeledValue(): LabeledValueViewData = LabeledValueViewData(label, text, error)

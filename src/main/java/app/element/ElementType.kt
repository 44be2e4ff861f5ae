/*
 * Turns the string tags of a form element definition into one of a fixed set of singleton element
 * kinds, so callers can branch on them with an exhaustive when. forElementDefinition checks the
 * element's elementType first, and only the "question" tag goes on to read the configuration's
 * type through forQuestionType. Any tag that is missing or does not match gives UnknownType
 * instead of failing.
 */
package app.element

import app.form2.ElementDefinition

sealed class ElementType {
    data object QuestionTextType : ElementType()
    data object QuestionDateType : ElementType()
    data object QuestionProjectType : ElementType()
    data object QuestionClientType : ElementType()
    data object QuestionContractType : ElementType()
    data object QuestionSketchType : ElementType()
    data object QuestionSummaryType : ElementType()
    /**
     * Chosen by the configuration tag "markupOrDiscount", not by a tag that matches this name.
     */
    data object QuestionMarkupOrMarkdown : ElementType()
    data object QuestionSwitchType : ElementType()
    data object QuestionDropdownType : ElementType()
    data object QuestionSignatureType : ElementType()
    data object QuestionCalculationType : ElementType()
    data object GroupType : ElementType()
    data object RepeatItemType : ElementType()
    data object RepeatPhotoType : ElementType()
    data object UnknownType : ElementType()

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Text" and a null type (no configuration, or no
         * type in it) both fall through to UnknownType.
         */
        private fun forQuestionType(type: String?): ElementType {
            return when (type) {
                "text" -> QuestionTextType
                "date" -> QuestionDateType
                "project" -> QuestionProjectType
                "client" -> QuestionClientType
                "contract" -> QuestionContractType
                "sketch" -> QuestionSketchType
                "summary" -> QuestionSummaryType
                "markupOrDiscount" -> QuestionMarkupOrMarkdown
                "calculation" -> QuestionCalculationType
                "switch" -> QuestionSwitchType
                "dropdown" -> QuestionDropdownType
                "signature" -> QuestionSignatureType
                else -> UnknownType
            }
        }

        /**
         * For example, elementType "question" with configuration type "dropdown" gives
         * QuestionDropdownType, while "repeat" ignores the configuration and gives RepeatItemType.
         */
        fun forElementDefinition(element: ElementDefinition): ElementType {
            return when (element.elementType) {
                "question" -> forQuestionType(element.configuration?.type)
                "group" -> GroupType
                "repeat" -> RepeatItemType
                "photoRepeat" -> RepeatPhotoType
                else -> UnknownType
            }
        }
    }
}

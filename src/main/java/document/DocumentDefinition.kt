package document

import app.document.definition.DocumentDefinitionInfo
import app.documents.types.ElementDefinitionInstance

/**
 * A built-in document definition (the types in app.documents.types): its info and its ordered
 * element list. DocumentTypeResolver hands one out per definition key; SurveyDocument builds one
 * element per item.
 */
interface DocumentDefinition {
    val items: List<ElementDefinitionInstance>
    val info: DocumentDefinitionInfo
}
